/*
 * Accepts a print job from JSON and hands it to the call interface's addPrintJob together with a
 * callback. When that callback fires, the PrintJobResult it receives goes to injectJavascript
 * under the page-supplied callback name. A job holds HTML content, image content, a print width
 * and timeout settings, and the printing side reads them through getters.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BarforcePrintCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    @JSONRequired
    private BarforcePrintJob printJob;

    public BarforcePrintCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        // Without a print job, nothing is queued and the page's callback is never called.
        if (printJob != null) {
            _requestHandler.getCallInterface().addPrintJob(printJob, new Callback<PrintJobResult>() {
                @Override
                public void callback(PrintJobResult value) {
                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }
    }

    /**
     * Job description filled from JSON. html, image, printWidth and executionTimeoutMs are marked
     * optional-required, while checkPrinterStatusAfterPrint has no marker. Boxed types let an
     * absent value stay null instead of 0 or false.
     */
    public class BarforcePrintJob {

        // HTML PRINT
        @JSONOptionalRequired
        private HTMLPrint html;

        // IMAGE PRINT
        @JSONOptionalRequired
        private ImagePrint image;

        @JSONOptionalRequired
        private Integer printWidth;

        private Boolean checkPrinterStatusAfterPrint;

        @JSONOptionalRequired
        private Integer executionTimeoutMs;

        public HTMLPrint getHtml() {
            return html;
        }

        public ImagePrint getImage() {
            return image;
        }

        public Integer getPrintWidth() {
            return printWidth;
        }

        public Boolean getCheckPrinterStatusAfterPrint() {
            return checkPrinterStatusAfterPrint;
        }

        public Integer getExecutionTimeoutMs() {
            return executionTimeoutMs;
        }
    }

    /**
     * HTML content to print, with a bottom margin, a bitmap-creation timeout and a width; every
     * field is boxed, so a missing key reads as null.
     */
    public class HTMLPrint {
        private String text;
        private Integer marginBottomPx;
        private Integer createBitmapTimeoutMs;
        private Integer width;

        public String getText() {
            return text;
        }

        public Integer getMarginBottomPx() {
            return marginBottomPx;
        }

        public Integer getCreateBitmapTimeoutMs() {
            return createBitmapTimeoutMs;
        }

        public Integer getWidth() {
            return width;
        }
    }

    /**
     * Image content as a Base64 string with an optional bitmap width.
     */
    public class ImagePrint {
        private String base64;
        private Integer bitmapWidth;

        public String getBase64() {
            return base64;
        }

        public Integer getBitmapWidth() {
            return bitmapWidth;
        }
    }

    /**
     * Result built by the printing side and sent back to the page. state, status and error are set
     * once in the constructor and have no getters, and error groups a type, a code and exception
     * text.
     */
    public static class PrintJobResult {
        private Integer state;
        private Integer status;
        private PrintJobError error;

        public static class PrintJobError {
            private Integer errorType;
            private Integer errorCode;
            private String exception;

            public PrintJobError(Integer _errorType, Integer _errorCode, String _exception) {
                errorType = _errorType;
                errorCode = _errorCode;
                exception = _exception;
            }
        }

        public PrintJobResult(Integer _state, Integer _status, PrintJobError _error) {
            state = _state;
            status = _status;
            error = _error;
        }
    }
}
