// Stand-in for the Google HTTP client's com.google.api.client.json.gson.GsonFactory: parses
// response bodies into the model classes with Gson.
package com.google.api.client.json.gson;

import com.google.gson.Gson;

public class GsonFactory {
    private final Gson gson = new Gson();

    public <T> T fromString(String json, Class<T> type) {
        return this.gson.fromJson(json, type);
    }
}
