package com.tencent.mtt.external.circle.publisher.votebuilder;

import java.util.ArrayList;

/**
 * A vote as the vote editor hands it to the publisher: its title and options.
 */
public class PendingRequest {
    private final String title;
    private final ArrayList<String> options;

    public PendingRequest(String title, ArrayList<String> options) {
        this.title = title;
        this.options = options;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getOptions() {
        return options;
    }
}
