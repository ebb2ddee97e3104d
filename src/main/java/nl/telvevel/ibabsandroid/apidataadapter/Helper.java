package nl.telvevel.ibabsandroid.apidataadapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    /**
     * Execute selected method via reflection (workaround for private setters)
     */
    static void executeMethod(String name, Object receiver, Object value) {
        executeMethod(name, receiver, value, value.getClass());
    }

    /**
     * Execute selected method via reflection (with override for specific parameter class)
     * Workaround for 'private setter' in domain objects.
     */
    static void executeMethod(String name, Object receiver, Object value, Class valueClass) {
        Class cls;
        if (receiver instanceof Class) {
            cls = (Class) receiver;
        } else {
            cls = receiver.getClass();
        }

        try {
            // Finds only methods declared on that exact class, not inherited ones. Failures are
            // printed and swallowed, leaving the property unset.
            Method method = cls.getDeclaredMethod(name, new Class[]{valueClass});
            method.setAccessible(true);
            method.invoke(receiver, value);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Get a clean text from the json response
     * - unescape html-entities
     * - html break to newline
     */
    static String getCleanJsonString(JSONObject json, String propertyName) throws JSONException {
        // Only "<br>" and "<BR>" are replaced, and before unescaping. So "&lt;br&gt;" in the text
        // ends up as literal "<br>", not a newline.
        return StringEscapeUtils.unescapeHtml4(json.getString(propertyName).replace("<br>", "\n").replace("<BR>", "\n"));
    }

    static List<String> getStringList(JSONArray items) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getString(i));
        }
        return list;
    }

    static String stringListToJson(List<String> items) {
        JSONArray a = new JSONArray();
        for (String s : items) {
            a.put(s);
        }

        return a.toString();
    }

    /**
     * readLine drops line terminators, so "a\nb" comes back as "ab". An IOException discards
     * everything read and returns "".
     */
    static String getTextResponse(InputStreamReader streamReader) {
        BufferedReader reader = new BufferedReader(streamReader);
        StringBuilder response = new StringBuilder();
        String line;
        String s = "";

        try {
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            s = response.toString();
        } catch (IOException ignored) {
        }

        return s;
    }

    /**
     * Save binary response stream to file
     */
    static void saveBinaryResponse(InputStream inputStream, File filename) {
        try {
            OutputStream outputStream = new FileOutputStream(filename);

            // A copy cut short is removed, so it is neither opened nor kept as the download.
            if (!saveBinaryResponse(inputStream, outputStream)) {
                filename.delete();
            }

        } catch (IOException ignored) {
        }
    }

    /**
     * Save binary response stream to an OutputStream
     */
    static boolean saveBinaryResponse(InputStream inputStream, OutputStream outputStream) {
        try {
            BufferedInputStream reader = new BufferedInputStream(inputStream);
            BufferedOutputStream writer = new BufferedOutputStream(outputStream);

            int bytes_read;
            // 1024 * 1024 = 1,048,576 bytes, allocated on every call.
            byte[] buffer = new byte[1024 * 1024];

            do {
                bytes_read = reader.read(buffer);
                if (bytes_read > 0) {
                    writer.write(buffer, 0, bytes_read);
                }
            } while (bytes_read > 0);

            writer.flush();
            writer.close();
            reader.close();
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
            return false;
        }
        return true;
    }

}
