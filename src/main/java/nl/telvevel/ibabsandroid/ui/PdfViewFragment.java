/*
 * Shows a Document's PDF in a PDFTron viewer and keeps its annotations in step with the domain
 * model. onActivityCreated runs after onCreateView has built the viewer, and passes the "document"
 * argument to setDocument. That starts GetFileTask, whose result goes to openFile; openFile loads
 * the PDF and then starts GetDocumentAnnotationsTask, which indexes and draws the user's own
 * annotations. Tool manager callbacks turn each created, updated or deleted PDF annot into a
 * domain Annotation, keep mUserAnnotations current by hash, and persist the change through
 * background tasks that broadcast the document. Toolbar buttons switch drawing tools or mark up
 * the text selection, and two dialogs choose whose annotations are drawn and with whom the user's
 * own are shared.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.annotationconversion.ToIAnnotate;
import nl.telvevel.ibabsandroid.annotationconversion.ToPDFTron;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.ui.wrappers.SharedAnnotation;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFNet;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Page;
import pdftron.PDF.Tools.ToolManager;
import pdftron.PDF.Tools.ToolManagerListenerInterface;

public class PdfViewFragment extends Fragment implements ToolManagerListenerInterface,
        SharedAnnotationSelectionDialog.SharedAnnotationsSelectionListener,
        SelectUsersAndGroupsDialog.SelectUsersAndGroupsDialogListener,
        ShareAnnotationsInterface {

    /**
     * Created in onCreateView. setDocument and the toolbar code use it without a null check, so
     * they need the view to exist; only the lifecycle callbacks guard against null.
     */
    private PDFViewCtrl mPDFViewCtrl;
    private ToolManager mToolManager;
    private ProgressBar mProgressBar;
    /**
     * Set by setDocument. The background tasks write annotation changes through it, and its
     * shared-annotations flag decides whether the shared annotations button is enabled.
     */
    private Document mDocument;
    /**
     * Read from the "agendaId" argument. The share menu action does nothing while it is null.
     */
    private String mAgendaId;

    /**
     * Keyed by annotation hash. The same hash is written into each PDF annot as its unique ID, so
     * update and delete callbacks can find the domain object. Empty until annotations have loaded.
     */
    private Map<String, Annotation> mUserAnnotations = new HashMap<String, Annotation>();

    /**
     * Filled by GetDocumentAnnotationsTask. Both sharing dialogs do nothing while it is still
     * null.
     */
    private DocumentAnnotations mDocumentAnnotations = null;

    /**
     * The file fetch in progress, if any. openFile clears it when the fetch completes, and
     * setDocument and onDestroy cancel it.
     */
    private GetFileTask mGetFileTask = null;

    /**
     * The selection last confirmed in the shared annotations dialog. It is passed back to the
     * dialog each time it opens so the dialog can show what is currently drawn.
     */
    private List<SharedAnnotation> mCurrentlyShowingSharedAnnotations = new ArrayList<SharedAnnotation>();

    public PdfViewFragment() {
    }

    public Document getDocument() {
        return mDocument;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.agenda_document_activity, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        // Share opens the user and group picker, and open-in hands the document to another app.
        // Any other item goes to the superclass, and its answer is returned.
        switch (item.getItemId()) {
            case R.id.action_share_annotations:
                showSelectUsersAndGroupsDialog();
                break;
            case R.id.action_share_openin:
                openFileExternal();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void showSelectUsersAndGroupsDialog() {
        // ShareAnnotations gets this fragment as its ShareAnnotationsInterface; its
        // shareAnnotations callback below opens the picker.
        if (null != mAgendaId) {
            ShareAnnotations a = new ShareAnnotations(this, mAgendaId);
            a.showSelectUsersAndGroupsDialog();
        }
    }

    private void openFileExternal() {
        App.openFileExternal(getActivity(), mDocument);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Without an activity there is no context for PDFNet or the viewer, so no view is built.
        if (getActivity() == null) {
            return null;
        }

        // PDFNet is initialized with the license key on every view creation. A failure is only
        // printed, and setup continues.
        try {
            PDFNet.initialize(getActivity(), App.getMyString(R.string.pdftron_license_key));
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        v = inflater.inflate(R.layout.pdfview, container, false);
        assert v != null;

        // The viewer is created in code and added to the inflated layout's container, not inflated
        // from XML.
        mPDFViewCtrl = new PDFViewCtrl(getActivity(), null);

        mToolManager = new ToolManager();
        // Listening here routes viewer edits to OnCreateAnnotation, OnUpdateAnnotation,
        // OnDeleteAnnotation and OnSelectionChanged.
        mToolManager.addListener(this);
        mPDFViewCtrl.setToolManager(mToolManager);

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.pdfview_linear_layout);
        ll.addView(mPDFViewCtrl);

        mProgressBar = (ProgressBar) v.findViewById(R.id.pdfview_progress);

        // Ink, note and free-text act as toggles on press-down. Pressing a button disables every
        // other toolbar button, and releasing it enables them again. The tool is then switched to
        // match. Returning true consumes the event, so these buttons never receive clicks.
        View.OnTouchListener tl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    boolean enableOthers = view.isPressed();
                    view.setPressed(!enableOthers);
                    enableToolbarButtons(enableOthers, view.getId());
                    handleAnnotationToolbarButtonTouch(view);
                }
                return true;
            }
        };
        // Highlight and underline do not switch tools. They act on whatever text is selected at
        // the moment of the click.
        View.OnClickListener lAnnotationClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAnnotationToolbarButtonClick(view);
            }
        };
        View.OnClickListener lOtherClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleToolbarButtonClick(view);
            }
        };
        v.findViewById(R.id.button_pdf_highlight).setOnClickListener(lAnnotationClick);
        v.findViewById(R.id.button_pdf_underline).setOnClickListener(lAnnotationClick);
        v.findViewById(R.id.button_pdf_ink).setOnTouchListener(tl);
        v.findViewById(R.id.button_pdf_note).setOnTouchListener(tl);
        v.findViewById(R.id.button_pdf_freetext).setOnTouchListener(tl);
        v.findViewById(R.id.button_pdf_sharedannotations).setOnClickListener(lOtherClick);
        // Asks for a disabled toolbar. openFile enables it once a PDF has loaded, unless the
        // document is a bundle.
        enableToolbarButtons(false);

        return v;
    }

    private void enableToolbarButtons(boolean enabled) {
        enableToolbarButtons(enabled, View.NO_ID);
    }

    /**
     * Children whose id equals exceptionId keep their enabled state. With the default View.NO_ID,
     * only children without an id are skipped.
     */
    private void enableToolbarButtons(boolean enabled, int exceptionId) {
        // The toolbar is looked up through the activity, and nothing changes if it is not found.
        LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.pdf_view_toolbar);
        if (ll != null) {
            for (int n = 0; n < ll.getChildCount(); n++) {
                View v = ll.getChildAt(n);
                if (v.getId() != exceptionId) {
                    v.setEnabled(enabled);
                }
                // Enabling also releases any pressed toggle button, so the toolbar goes back to an
                // idle state.
                if (enabled && v.isPressed()) {
                    v.setPressed(false);
                }
            }

            // Highlight and underline stay disabled without a selection, because both only act on
            // the current selection.
            if (enabled && !mPDFViewCtrl.hasSelection()) {
                ll.findViewById(R.id.button_pdf_highlight).setEnabled(false);
                ll.findViewById(R.id.button_pdf_underline).setEnabled(false);
            }
            // Only others' shared annotations give the shared annotations button something to show.
            if (enabled && !mDocument.hasSharedAnnotations()) {
                ll.findViewById(R.id.button_pdf_sharedannotations).setEnabled(false);
            }
        }
    }

    private void handleAnnotationToolbarButtonClick(View view) {
        switch (view.getId()) {
            case R.id.button_pdf_highlight:
                Log.d(App.getLogTag(), "HighLight");
                if (mPDFViewCtrl.hasSelection()) {
                    createHighlightAnnotationFromSelection();
                }
                break;
            case R.id.button_pdf_underline:
                Log.d(App.getLogTag(), "Underline");
                if (mPDFViewCtrl.hasSelection()) {
                    createUnderlineAnnotationFromSelection();
                }
                break;
        }
    }

    /**
     * Runs after the touch listener has flipped the pressed state. A released button restores the
     * default tool. A pressed one asks the tool manager for that button's tool by numeric id,
     * passing the current tool along.
     */
    private void handleAnnotationToolbarButtonTouch(View view) {
        PDFViewCtrl.Tool toolCurrent = mPDFViewCtrl.getTool();
        PDFViewCtrl.Tool toolNew = null;
        int newToolId = -1;

        if (!view.isPressed()) {
            toolNew = mToolManager.createDefaultTool(mPDFViewCtrl);
        } else {
            switch (view.getId()) {
                case R.id.button_pdf_ink:
                    Log.d(App.getLogTag(), "Ink");
                    newToolId = 7;
                    break;
                case R.id.button_pdf_note:
                    Log.d(App.getLogTag(), "Note");
                    newToolId = 8;
                    break;
                case R.id.button_pdf_freetext:
                    Log.d(App.getLogTag(), "FreeText");
                    newToolId = 12;
                    break;
                // A button not listed here leaves the tool unchanged.
                default:
                    return;
            }
        }
        // newToolId stays -1 when the button was released, so in that case only the default tool
        // created above is set.
        if (newToolId > -1) {
            toolNew = mToolManager.createTool(newToolId, mPDFViewCtrl, toolCurrent);
        }
        if (toolNew != null) {
            mPDFViewCtrl.setTool(toolNew);
        }
    }

    private void handleToolbarButtonClick(View view) {
        switch (view.getId()) {
            case R.id.button_pdf_sharedannotations:
                Log.d(App.getLogTag(), "sharedannotations");
                showSelectSharedAnnotationsDialog();
                break;
            default:
                break;
        }
    }

    private void showSelectSharedAnnotationsDialog() {
        // Does nothing until annotations have loaded. The list begins with a dummy employee with
        // id "-1", which stands for the user's own annotations, followed by every employee with
        // shared annotations on this document.
        if (null != mDocumentAnnotations) {
            // Samenstellen van array met personen
            List<Employee> list = new ArrayList<Employee>();
            list.add(Employee.createDummy("-1", "Eigen"));
            // The first time the dialog opens nothing has been chosen yet, so the own-annotations
            // entry is preselected. That matches what is drawn after loading.
            if (mCurrentlyShowingSharedAnnotations.size() == 0) {
                mCurrentlyShowingSharedAnnotations.add(new SharedAnnotation(0, list.get(0)));
            }
            for (Employee e : mDocumentAnnotations.getSharedAnnotations().keySet()) {
                list.add(e);
            }
            SharedAnnotationSelectionDialog d = SharedAnnotationSelectionDialog
                    .newInstance(this,
                            list,
                            mCurrentlyShowingSharedAnnotations);
            d.show(getFragmentManager(), "selectsharedannotations");
        }
    }

    @Override
    public void shareAnnotations(Authorization authorization) {
        // Called back from ShareAnnotations with the user's authorization. The picker opens with
        // the user and group ids the annotations are currently shared with already selected.
        if (null == mDocumentAnnotations) {
            return;
        }
        SelectUsersAndGroupsDialog d = SelectUsersAndGroupsDialog.newInstance(this, authorization,
                mDocumentAnnotations.getSharedWithUserIds(),
                mDocumentAnnotations.getSharedWithGroupIds());
        d.show(getFragmentManager(), "Test");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The document is set before the agenda id is read, so mAgendaId is still null while
        // setDocument runs.
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey("document")) {
                setDocument((Document) args.get("document"));
            }
            if (args.containsKey("agendaId")) {
                mAgendaId = args.getString("agendaId");
            }
        }
    }

    public void setDocument(Document document) {
        // cancel(true) keeps the old task's onPostExecute from running. Without it, a late result
        // could open the previous file in the viewer.
        if (null != mGetFileTask) {
            mGetFileTask.cancel(true);
        }

        // The open PDF is closed before the new fetch starts, so the old document is not shown
        // while the new one loads.
        if (mPDFViewCtrl.getDoc() != null) {
            mPDFViewCtrl.closeDoc();
        }

        mDocument = document;
        mGetFileTask = new GetFileTask();
        mGetFileTask.execute(mDocument);

        // The title and the shared annotations button are set at once; the rest of the toolbar
        // waits for openFile. getView() must be non-null here.
        App.setActionBarTitle(getActivity(), mDocument.getTitle());
        getView().findViewById(R.id.button_pdf_sharedannotations).setEnabled(
                mDocument.hasSharedAnnotations()
        );
    }

    /**
     * Runs on the UI thread when GetFileTask finishes. A null file means no file was obtained, so
     * only an error dialog is shown. Otherwise the stream is read into a PDFDoc and closed even if
     * parsing throws. Annotation loading starts only after the PDF is in the viewer, because
     * addAnnotation draws into the viewer's document.
     */
    private void openFile(File file) {
        // The fetch has finished, so nothing is left for setDocument or onDestroy to cancel.
        mGetFileTask = null;
        if (file == null) {
            App.showErrorDialog(getActivity(), R.string.error_file_not_found);
        } else {
            try {
                InputStream stream = App.getSession().getFileStream(file);
                PDFDoc document;
                try {
                    document = new PDFDoc(stream);
                } finally {
                    stream.close();
                }
                mPDFViewCtrl.setDoc(document);
                mPDFViewCtrl.setPageViewMode(1);
                mPDFViewCtrl.update();
                new GetDocumentAnnotationsTask().execute(mDocument);
            } catch (Exception ex) {
                App.showErrorDialog(getActivity(), ex.getMessage());
            }

            // Bundles get no annotation toolbar. Other documents get every button enabled, except
            // the ones enableToolbarButtons holds back for a missing selection or missing shared
            // annotations.
            if (mDocument.isBundel()) {
                enableToolbarButtons(false);
            } else {
                enableToolbarButtons(true, View.NO_ID);
            }
        }
    }


    /**
     * Fetches the document's annotations off the UI thread. On the UI thread it stores the result
     * and draws the user's own annotations.
     */
    class GetDocumentAnnotationsTask extends AsyncTask<Document, Void, DocumentAnnotations> {
        protected DocumentAnnotations doInBackground(Document... values) {
            return values[0].getDocumentAnnotations();
        }

        protected void onPostExecute(DocumentAnnotations documentAnnotations) {
            super.onPostExecute(documentAnnotations);
            mDocumentAnnotations = documentAnnotations;
            setUserAnnotations(mDocumentAnnotations.getAnnotations());
        }
    }

    /**
     * Rebuilds the hash index from scratch, so entries from an earlier document are dropped, and
     * then draws the annotations. A null list leaves both the index and the page unchanged.
     */
    private void setUserAnnotations(List<Annotation> annotations) {
        if (annotations != null) {
            mUserAnnotations = new HashMap<String, Annotation>();
            for (Annotation a : annotations) {
                mUserAnnotations.put(a.getHash(), a);
            }
            setAnnotations(annotations);
        }
    }

    private void setAnnotations(Collection<Annotation> annotations) {
        setAnnotations(annotations, null);
    }

    /**
     * Draws a set of annotations, optionally all in one override color, and refreshes the viewer
     * once at the end rather than once per annotation. If the color fails to convert, each
     * annotation keeps its own color.
     */
    private void setAnnotations(Collection<Annotation> annotations, Color overrideColor) {
        ColorPt color = null;
        if (overrideColor != null) {
            try {
                color = ToPDFTron.convertToPdfTronColor(overrideColor);
            } catch (PDFNetException ex) {

            }
        }

        for (Annotation a : annotations) {
            addAnnotation(a, color);
        }
        mPDFViewCtrl.update(true);
    }

    private void addAnnotation(Annotation annotation) {
        addAnnotation(annotation, null);
    }

    /**
     * Converts a domain annotation into a PDF annot and appends it to its page, without refreshing
     * the viewer. Annotations the converter returns null for are skipped. A PDFNet error shows a
     * dialog.
     */
    private void addAnnotation(Annotation annotation, ColorPt overrideColor) {
        PDFDoc doc = mPDFViewCtrl.getDoc();
        try {
            Annot annot = ToPDFTron.convert(doc, annotation);
            if (annot != null) {
                if (overrideColor != null) {
                    annot.setColor(overrideColor, 3);
                }
                // Domain page numbers start at 0 while PDFDoc pages start at 1, so page number 0
                // is drawn on PDF page 1.
                Page page = doc.getPage(annotation.getPageNumber() + 1);
                page.annotPushBack(annot);
            }
        } catch (PDFNetException ex) {
            App.showErrorDialog(getActivity(), ex.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the viewer. The null check covers a fragment whose
        // view was never created.
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending fetch so that openFile cannot run against the destroyed viewer, then
        // releases the viewer.
        if (null != mGetFileTask) {
            mGetFileTask.cancel(true);
        }
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mPDFViewCtrl != null) {
            mPDFViewCtrl.purgeMemory();
        }
    }

    /**
     * Persists a new annotation through the Document off the UI thread, then broadcasts the
     * document through App.
     */
    private class AddAnnotationTask extends AsyncTask<Annotation,Void,Void> {
        @Override
        protected Void doInBackground(Annotation... annotations) {
            mDocument.addAnnotation(annotations[0]);
            return null;
        }
        @Override
        protected void onPostExecute (Void aVoid) {
            super.onPostExecute(aVoid);
            App.sendDocumentBroadcast(mDocument);
        }
    }

    /**
     * Takes the original annotation first and its replacement second. The original is null when
     * the annot's ID was not found in the index.
     */
    private class UpdateAnnotationTask extends AsyncTask<Annotation,Void,Void> {
        @Override
        protected Void doInBackground(Annotation... annotations) {
            mDocument.updateAnnotation(annotations[0],annotations[1]);
            return null;
        }
        @Override
        protected void onPostExecute (Void aVoid) {
            super.onPostExecute(aVoid);
            App.sendDocumentBroadcast(mDocument);
        }
    }

    /**
     * Deletes the given annotation through the Document off the UI thread, then broadcasts the
     * document.
     */
    private class DeleteAnnotationTask extends AsyncTask<Annotation,Void,Void> {
        @Override
        protected Void doInBackground(Annotation... annotations) {
            mDocument.deleteAnnotation(annotations[0]);
            return null;
        }
        @Override
        protected void onPostExecute (Void aVoid) {
            super.onPostExecute(aVoid);
            App.sendDocumentBroadcast(mDocument);
        }
    }

    @Override
    public void OnCreateAnnotation(Annot annotation) {
        Log.d(App.getLogTag(), "annotation create");
        Annotation aNew = ToIAnnotate.convert(annotation);
        aNew.setHash(aNew.createHash());
        mUserAnnotations.put(aNew.getHash(), aNew);
        try {
            annotation.setUniqueID(aNew.getHash());
        } catch (PDFNetException ex) {
            System.out.println(ex.getMessage());
        }
        new AddAnnotationTask().execute(aNew);
        enableToolbarButtons(true, View.NO_ID);
    }

    @Override
    public void OnUpdateAnnotation(Annot annotation) {
        Log.d(App.getLogTag(), "annotation update");
        Annotation aNew = ToIAnnotate.convert(annotation);
        aNew.setHash(aNew.createHash());
        String hash = null;
        Annotation aOrg = null;
        try {
            hash = annotation.getUniqueID().getAsPDFText();
        } catch (PDFNetException ex) {
            System.out.println(ex.getMessage());
        }
        if ((hash != null) && mUserAnnotations.containsKey(hash)) {
            aOrg = mUserAnnotations.get(hash);
            mUserAnnotations.remove(hash);
            mUserAnnotations.put(aNew.getHash(), aNew);
        }
        try {
            annotation.setUniqueID(aNew.getHash());
        } catch (PDFNetException ex) {
            System.out.println(ex.getMessage());
        }
        new UpdateAnnotationTask().execute(aOrg, aNew);
        enableToolbarButtons(true, View.NO_ID);
    }

    @Override
    public void OnDeleteAnnotation(Annot annotation) {
        Log.d(App.getLogTag(), "annotation delete");
        String hash = null;
        Annotation aOrg;
        try {
            hash = annotation.getUniqueID().getAsPDFText();
        } catch (PDFNetException ex) {
            System.out.println(ex.getMessage());
        }
        if ((hash != null) && mUserAnnotations.containsKey(hash)) {
            aOrg = mUserAnnotations.get(hash);
            mUserAnnotations.remove(hash);
        } else {
            aOrg = ToIAnnotate.convert(annotation);
        }
        new DeleteAnnotationTask().execute(aOrg);
    }

    @Override
    public void OnSelectionChanged(Boolean hasSelection) {
        Log.d(App.getLogTag(), "annotation selection changed");
        enableToolbarButtons(!mDocument.isBundel());
    }

    private void createHighlightAnnotationFromSelection() {
        createMarkupAnnotationFromSelection(0);
    }

    private void createUnderlineAnnotationFromSelection() {
        createMarkupAnnotationFromSelection(1);
    }

    /**
     * Builds a markup annotation from the selection on the current page: the highlight button
     * passes 0 and underline passes 1. The annotation is saved in the background, drawn and
     * indexed by hash. Even when the converter returns null, the selection is cleared, the default
     * tool is restored and the toolbar is enabled again.
     */
    private void createMarkupAnnotationFromSelection(int markupType) {
        try {
            int n = mPDFViewCtrl.getCurrentPage();
            Page page = mPDFViewCtrl.getDoc().getPage(n);
            Annotation a = ToIAnnotate.fromSelection(page, mPDFViewCtrl.getSelection(n), markupType);
            if (a != null) {
                new AddAnnotationTask().execute(a);
                addAnnotation(a);
                mUserAnnotations.put(a.getHash(), a);
            }
            mPDFViewCtrl.update(true);
            mPDFViewCtrl.clearSelection();
            mPDFViewCtrl.setTool(mToolManager.createDefaultTool(mPDFViewCtrl));
            enableToolbarButtons(true);
        } catch (PDFNetException ex) {
            App.showErrorDialog(getActivity(), ex.getMessage());
        }
    }

    /**
     * Removes every annot from every page. Only the drawing changes; the hash index and the stored
     * annotations stay as they are.
     */
    private void clearAnnotations() {
        try {
            PDFDoc pdfDocument = mPDFViewCtrl.getDoc();
            for (int pagenum = 1; pagenum <= pdfDocument.getPageCount(); pagenum++) {
                Page page = pdfDocument.getPage(pagenum);
                // Indices run from last to first, so removing one annot does not shift the ones
                // still to be visited.
                for (int n = page.getNumAnnots() - 1; n >= 0; n--) {
                    page.annotRemove(n);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        mPDFViewCtrl.update(true);
    }

    @Override
    public void onSharedAnnotationsDialogPositiveClick(SharedAnnotationSelectionDialog dialog, List<SharedAnnotation> selection) {
        clearAnnotations();
        boolean hasOthers = false;
        mCurrentlyShowingSharedAnnotations = selection;
        if (selection.size() == 0) {
            setAnnotations(mUserAnnotations.values());
        } else {
            for (SharedAnnotation sa : selection) {
                if (sa.getEmployee().getId().equals("-1")) {
                    setAnnotations(mUserAnnotations.values());
                } else {
                    List<Annotation> l = mDocumentAnnotations.getSharedAnnotations().get(sa.getEmployee());
                    setAnnotations(l, sa.getColor());
                    hasOthers = true;
                }
            }
        }
        // While any other employee's annotations are drawn, the tool manager is detached from the
        // viewer. It is reattached once only the user's own annotations are shown. Each branch
        // acts only if the manager is not already in that state.
        if (hasOthers && (mPDFViewCtrl.getToolManager() != null)) {
            mPDFViewCtrl.setToolManager(null);
        } else if (!hasOthers && (mPDFViewCtrl.getToolManager() == null)) {
            mPDFViewCtrl.setToolManager(mToolManager);
        }

    }

    @Override
    public void onSharedAnnotationsDialogNegativeClick(SharedAnnotationSelectionDialog dialog) {

    }

    @Override
    public void onSelectUsersAndGroupsDialogPositiveClick(SelectUsersAndGroupsDialog dialog,
                                                          List<String> userIds,
                                                          List<String> groupIds) {
        // The new lists are sent in the background and stored locally at once, so reopening the
        // picker preselects them.
        new ShareAnnotationsTask().execute(userIds, groupIds);

        mDocumentAnnotations.setSharedWithUserIds(userIds);
        mDocumentAnnotations.setSharedWithGroupIds(groupIds);
    }

    @Override
    public void onSelectUsersAndGroupsDialogNegativeClick(SelectUsersAndGroupsDialog dialog) {
        // Do nothing.
    }

    /**
     * Expects the user id list first and the group id list second. Nothing is reported when it
     * finishes.
     */
    class ShareAnnotationsTask extends AsyncTask<List<String>, Void, Void> {
        @Override
        protected Void doInBackground(List<String>... lists) {
            mDocument.shareAnnotations(lists[0], lists[1]);
            return null;
        }
    }

    /**
     * Gets the document's file from the session off the UI thread while the progress bar is
     * visible. onPostExecute hides the bar and passes the result, which may be null, to openFile.
     */
    private class GetFileTask extends AsyncTask<Document, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected File doInBackground(Document... documents) {
            return App.getSession().getFile(documents[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            mProgressBar.setVisibility(ProgressBar.GONE);
            openFile(file);
        }
    }
}
