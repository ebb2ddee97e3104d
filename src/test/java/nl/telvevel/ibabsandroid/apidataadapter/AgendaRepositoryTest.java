/*
 * Gives AgendaRepository.parseAgenda a hand-written agenda in the API's JSON shape and checks what
 * the parsed Agenda keeps. The JSON uses unquoted keys and single-quoted strings, which org.json's
 * parser accepts.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;

@RunWith(RobolectricTestRunner.class)
public class AgendaRepositoryTest {

    /**
     * Builds one complete document entry. The id also names its file, as id.pdf, and the title
     * carries an HTML entity so the test can check that it is decoded.
     */
    private static String document(String id) {
        return "{document_id:'" + id + "',originalId:'M7',document_titel:'Plan &amp; budget',locatie:'" + id
                + ".pdf',grootte:10,volgnummer:1,vertrouwelijk:false,annotatie_count:1,shared_annotatie_count:0}";
    }

    /** No bundle is fine; a document that misses a field is skipped and the others are kept. */
    @Test
    public void agendaWithoutBundleKeepsTheDocumentsThatParse() throws Exception {
        // The documents from medewerker_documenten and documenten end up in one list, d1 then d2.
        // The entry that has only an id is dropped and does not stop the rest from parsing. The
        // <br> in toelichting comes back as a newline.
        Agenda a = AgendaRepository.parseAgenda(new JSONObject("{id:'a9',vergaderdatum:'03-02-2027',"
                + "begintijd:'10:00',eindtijd:'',locatieomschrijving:'Hall',voorzitteromschrijving:'Chair',"
                + "toelichting:'Line one<br>line two',medewerker_documenten:[" + document("d1") + "],"
                + "documenten:[{document_id:'broken'}," + document("d2") + "],agendatype:'10',"
                + "agendatypebeschrijving:'Council',agendapunten:[{agendapunt_id:'i1',agendapunt:'1',"
                + "onderwerp:'Opening',besluit:'',volgnummer:1,toelichting:'',vertrouwelijk:true,notitie:'mine',"
                + "documenten:[]}]}"));
        assertEquals(2, a.getDocuments().size());
        assertEquals("d1", a.getDocuments().get(0).getId());
        assertEquals("d2", a.getDocuments().get(1).getId());
        assertEquals("Plan & budget", a.getDocuments().get(1).getTitle());
        // Only d2, which comes from documenten, is checked for isBundel.
        assertTrue(a.getDocuments().get(1).isBundel());
        assertEquals("Line one\nline two", a.getDescription());
        assertEquals("Council", a.getAgendatype().getDescription());
        assertTrue(a.getItems().get(0).isConfidential());
        assertEquals("mine", a.getItems().get(0).getUserAnnotation());
    }
}
