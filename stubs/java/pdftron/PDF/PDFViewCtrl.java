// Stand-in for the PDF SDK's viewer (a licensed renderer that can't be had here): a View that
// holds the document, current page, tool, tool manager and text selection, and draws nothing.
// select() is the host's part: the user dragging over text on a page.
package pdftron.PDF;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Tools.ToolManager;

public class PDFViewCtrl extends View {

    /** A tool that handles the user's touches on the viewer. */
    public interface Tool {
        int getMode();
    }

    /** Selected text on one page: its quads (8 coordinates each, PDF user space) and text. */
    public static class Selection {
        private final int mPageNum;
        private final double[] mQuads;
        private final String mText;

        Selection(int pageNum, double[] quads, String text) {
            mPageNum = pageNum;
            mQuads = quads;
            mText = text;
        }

        public int getPageNum() { return mPageNum; }
        public double[] getQuads() { return mQuads; }
        public String getAsUnicode() { return mText; }
    }

    private PDFDoc mDoc;
    private ToolManager mToolManager;
    private Tool mTool;
    private Selection mSelection;
    private int mCurrentPage = 1;
    private int mPageViewMode;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoc(PDFDoc doc) {
        mDoc = doc;
        mCurrentPage = 1;
        mSelection = null;
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    public void closeDoc() {
        if (mDoc != null) {
            mDoc.close();
        }
        mDoc = null;
        mSelection = null;
    }

    public void setToolManager(ToolManager toolManager) {
        mToolManager = toolManager;
    }

    public ToolManager getToolManager() {
        return mToolManager;
    }

    public void setTool(Tool tool) {
        mTool = tool;
    }

    public Tool getTool() {
        return mTool;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setPageViewMode(int mode) {
        mPageViewMode = mode;
    }

    public boolean hasSelection() {
        return mSelection != null;
    }

    /** The selection on {@code pageNum}; one without quads when nothing is selected there. */
    public Selection getSelection(int pageNum) {
        if (mSelection != null && mSelection.getPageNum() == pageNum) {
            return mSelection;
        }
        return new Selection(pageNum, new double[0], "");
    }

    public void clearSelection() {
        mSelection = null;
    }

    /**
     * The host's part: the user selects the text inside {@code area} on page {@code pageNum}.
     * That page becomes the current one, and the tool manager tells its listeners.
     */
    public void select(int pageNum, Rect area) throws PDFNetException {
        Rect a = area.normalized();
        String text = mDoc.getText(pageNum, a);
        mSelection = new Selection(pageNum, new double[]{
                a.getX1(), a.getY1(), a.getX2(), a.getY1(),
                a.getX2(), a.getY2(), a.getX1(), a.getY2()}, text);
        mCurrentPage = pageNum;
        if (mToolManager != null) {
            mToolManager.selectionChanged(true);
        }
    }

    /** Redraws the pages; the stand-in draws nothing. */
    public void update() {
        invalidate();
    }

    public void update(boolean all) {
        invalidate();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void purgeMemory() {
    }

    public void destroy() {
        closeDoc();
    }
}
