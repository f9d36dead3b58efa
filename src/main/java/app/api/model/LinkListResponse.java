/*
 * Parses a list of links after the base class reads the metadata, keeping each link's private slug
 * and confirmation date.
 */
package app.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.DateParser;
import util.JsonUtils;

public class LinkListResponse extends BaseResponse {

    public final List<LinkInfo> links = new ArrayList<>();

    public LinkListResponse() {
        super(0);
    }

    @Override
    public boolean parseResponse(JSONObject json) {
        boolean ok = super.parseResponse(json);
        if (!ok) {
            return false;
        }

        JSONArray jsonItems = json.optJSONArray("items");
        // A missing or empty items array is still a success, with no links.
        if (jsonItems == null || jsonItems.length() <= 0) {
            return true;
        }

        for (int i = 0; i < jsonItems.length(); i++) {
            Object obj = jsonItems.opt(i);
            // Non-object items are skipped; every object becomes a LinkInfo, whatever keys it
            // holds.
            if (obj instanceof JSONObject) {
                LinkInfo info = new LinkInfo();
                JSONObject jsonLink = (JSONObject) obj;
                info.privateSlug = JsonUtils.optNullableString(jsonLink, "private_slug");
                JsonUtils.optNullableString(jsonLink, "public_slug");
                JsonUtils.optNullableString(jsonLink, "public_url");
                jsonLink.optString("status");
                // The date goes through DateParser from optString, which gives an empty string
                // when confirmed_at is missing.
                info.confirmedAt = DateParser.parse(jsonLink.optString("confirmed_at"));
                jsonLink.optString("privacy");
                links.add(info);
            }
        }

        return true;
    }
}
