package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

import java.util.ArrayList;

/**
 * Opens the picture viewer at startIndex on the items (with titles) or, without them, on the urls.
 */
public class ShowPictureCall extends BaseChaynsCall {

    private int startIndex;
    @JSONOptionalRequired
    private ArrayList<String> urls;
    @JSONOptionalRequired
    private ArrayList<PictureItem> items;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showImageViewer(startIndex, urls, items);
    }

    public static class PictureItem {
        private String url;
        private String dataUrl;
        private String title;
        private String description;

        public String getUrl() {
            return url;
        }

        public String getDataUrl() {
            return dataUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
