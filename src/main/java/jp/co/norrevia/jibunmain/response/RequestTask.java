package jp.co.norrevia.jibunmain.response;

import java.util.List;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Base class for tasks that process received rows.
 */
public class RequestTask {
    private byte result;
    private List<List> rows;
    private String requestId;

    /**
     * Sets the result for the task and passes it on to the resource loader.
     *
     * @param b the result flag
     */
    public void setResult(boolean b) {
        DebugLog.logEnter();
        // Success maps to 0 and failure maps to -1; the resource loader receives the same value.
        this.result = (b ? 
                       (byte) 0 : (byte) -1);
        AppState.getResourceLoader().setCount(this.result);
    }

    /**
     * Hook for subclasses to check the received data; the default accepts it.
     *
     * @return true when the checks pass
     */
    protected boolean check() {
        DebugLog.logEnter();
        boolean b;

        b = true;
        return b;
    }

    /**
     * Retrieves the result code.
     *
     * @return the result code
     */
    public int getResult() {
        DebugLog.logEnter();
        return (int) this.result;
    }

    /**
     * Retrieves the rows received in this task.
     *
     * @return the task rows
     */
    public List<List> getRows() {
        DebugLog.logEnter();
        return this.rows;
    }

    /**
     * Retrieves the task request identifier.
     *
     * @return the request identifier
     */
    public String getRequestId() {
        DebugLog.logEnter();
        return this.requestId;
    }

    /**
     * Default empty handler for task successes.
     * <p>
     * Called when the result of the task is successful.
     * </p>
     */
    protected void onSuccess() {
        DebugLog.logEnter();
    }

    /**
     * Primary task entry point.
     * <p>
     * Fails on empty rows; otherwise runs the checks and, when they pass, the success handler.
     * The outcome is stored as the current result.
     * </p>
     */
    public void execute() {
        DebugLog.logEnter();
        boolean b;
        // rows must not be null. An empty list fails without calling check() or onSuccess().
        b = (!this.rows.isEmpty() && 
             check());
        if (b) {
            onSuccess();
        }
        setResult(b);
    }	

    /**
     * RequestTask constructor.
     *
     * @param rows the rows received
     * @param requestId the request identifier
     */
    public RequestTask(List<List> rows,
                       String requestId) {
        DebugLog.logEnter();
        // The result reads 0 (success) until execute has run.
        this.result = 0;
        this.rows = rows;
        this.requestId = requestId;
    }
}
