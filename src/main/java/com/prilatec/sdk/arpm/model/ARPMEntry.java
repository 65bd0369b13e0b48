package com.prilatec.sdk.arpm.model;

import org.json.JSONObject;

/** The label service settings that came with an ad list; an empty object when it had none. */
public class ARPMEntry {
    private final JSONObject labelService;

    public ARPMEntry(JSONObject labelService) {
        this.labelService = labelService;
    }

    @Override
    public String toString() {
        return "ARPMEntry" + labelService;
    }
}
