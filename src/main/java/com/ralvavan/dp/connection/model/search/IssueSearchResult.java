/*
 * Parses the issue part of a search response into plain objects. The outer constructor reads the
 * total and each element of the hits array under the issues object, building one IssueHit per
 * element. Each hit builds a MatchInfo from match_info and one IssueContent per entry of
 * _contains. Nested arrays, objects, numbers and flags are read with org.json opt lookups, so
 * their absence leaves empty lists, null references or defaults. The toString methods nest inner
 * text with tab indentation, and equals and hashCode compare field by field.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueSearchResult implements Serializable {

    private int total;

    private List<IssueHit> hits = new ArrayList<>();

    public IssueSearchResult(JSONObject rawResponse) {
        try {
            // getJSONObject and getInt throw JSONException when issues or total is missing or has
            // the wrong type; the catch below turns that into ParseException.
            this.total = rawResponse.getJSONObject("issues").getInt("total");
            JSONArray rawHits = rawResponse.getJSONObject("issues").getJSONArray("hits");
            for (int i = 0; i < rawHits.length(); i++) {
                // Hits keep the response order, and a hits element that is not an object makes
                // getJSONObject throw, abandoning the whole parse.
                this.hits.add(new IssueHit(rawHits.getJSONObject(i)));
            }
        }
        catch (JSONException e) {
            // Any JSONException ends here with its cause attached, including one raised inside an
            // IssueHit constructor.
            throw new ParseException("Malformed JSON", e);
        }
    }


    @Override
    public String toString() {
        // Each hit's text is appended directly after the total and after the previous hit with no
        // separator; each begins with "Hit => ".
        String s = "total: " + total;

        for (IssueHit issueHit : hits)
            s += issueHit.toString();

        return s;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the field itself, so a caller's changes to the list show up in this result.
     */
    public List<IssueHit> getHits() {
        return hits;
    }

    /**
     * A non-static inner class, so every hit holds a reference to the IssueSearchResult that
     * created it.
     */
    public class IssueHit implements Serializable {

        private String issueId;

        private List<String> coverIds = new ArrayList<>();

        private String title;

        private String description;

        private String publicationDate;

        private Map<String, String> titleNames;

        private MatchInfo matchInfo;

        private List<IssueContent> contents = new ArrayList<>();


        IssueHit(JSONObject issue) throws JSONException {
            this.issueId = StringUtils.optString(issue, "id");
            // cover_id is optional. Each element, whatever its JSON type, is stored through
            // toString, so the number 12 becomes "12".
            JSONArray covers = issue.optJSONArray("cover_id");
            if (covers != null)
                for (int j = 0; j < covers.length(); j++) { coverIds.add(covers.get(j).toString()); }

            this.title = StringUtils.optString(issue, "name");
            this.description = StringUtils.optString(issue, "description");
            this.publicationDate = StringUtils.optString(issue, "publication_date");
            // Localized title names are converted by SearchResultUtils.toStringMap, and
            // getTitleName looks them up.
            this.titleNames = SearchResultUtils.toStringMap(issue.optJSONObject("title_name"));

            JSONObject matchInfo = issue.optJSONObject("match_info");
            // matchInfo stays null when match_info is absent, which toString reports as NO
            // METADATA MATCH.
            if (matchInfo != null)
                this.matchInfo = new MatchInfo(matchInfo);

            JSONArray contents = issue.optJSONArray("_contains");
            if (contents != null)
                for (int i = 0; i < contents.length(); i++) {
                    // Contents keep the order of _contains, with one IssueContent per element.
                    this.contents.add(new IssueSearchResult.IssueHit.IssueContent(contents.optJSONObject(i)));
                }
        }

        public String getIssueId() {
            return issueId;
        }

        public List<String> getCoverIds() {
            return coverIds;
        }

        public String getTitle() {
            return title;
        }

        public long getPublicationDate() {
            // Parses the stored string on every call. Long.valueOf throws NumberFormatException
            // when that string is null or not a decimal integer.
            return Long.valueOf(publicationDate);
        }

        public String getTitleName(String locale) {
            // Falls back to the default entry when the exact locale key is missing. With entries
            // en and default, asking for fr returns the default value. If neither key exists, the
            // result is null.
            return titleNames.containsKey(locale) ? titleNames.get(locale) : titleNames.get("default");
        }

        public List<IssueContent> getContents() {
            return contents;
        }

        @Override
        public String toString() {
            String s = "Hit => ";
            s += "\nid: " + issueId;
            s += "\ncoverIdList: " + coverIds;
            s += "\nname: " + title;
            s += "\ndescription: " + description;
            s += "\npublicationDate: " + publicationDate;

            if (matchInfo != null) {
                s += "\n\nMetadata match => ";

                // The match text is split into lines so each line can be indented with two tabs
                // under its heading.
                String[] metadata = matchInfo.toString().split("\n");
                for (String line : metadata)
                    s += "\n\t\t" + line;
            }
            else
                s += "\n\t\tNO METADATA MATCH";


            if (contents != null) {
                for (IssueContent content : contents) {
                    s += "\n\nContent => ";
                    // Each content block gets its own heading, and its lines are indented the same
                    // way as the match lines.
                    String[] lines = content.toString().split("\n");
                    for (String line : lines)
                        s += "\n\t\t" + line;
                }
            } else
                s += "\n\t\tNO CONTENT RESULT";

            return s;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IssueHit issueHit = (IssueHit) o;

            // All eight fields are compared null-safely. Covers and contents compare as ordered
            // lists, so the same cover ids in another order make two hits differ.
            if (issueId != null ? !issueId.equals(issueHit.issueId) : issueHit.issueId != null)
                return false;
            if (coverIds != null ? !coverIds.equals(issueHit.coverIds) : issueHit.coverIds != null) return false;
            if (title != null ? !title.equals(issueHit.title) : issueHit.title != null) return false;
            if (description != null ? !description.equals(issueHit.description) : issueHit.description != null)
                return false;
            if (publicationDate != null ? !publicationDate.equals(issueHit.publicationDate) : issueHit.publicationDate != null)
                return false;
            if (titleNames != null ? !titleNames.equals(issueHit.titleNames) : issueHit.titleNames != null)
                return false;
            if (matchInfo != null ? !matchInfo.equals(issueHit.matchInfo) : issueHit.matchInfo != null)
                return false;
            return !(contents != null ? !contents.equals(issueHit.contents) : issueHit.contents != null);

        }

        @Override
        public int hashCode() {
            // Uses the same eight fields as equals, so equal hits produce equal hashes.
            int result = issueId != null ? issueId.hashCode() : 0;
            result = 31 * result + (coverIds != null ? coverIds.hashCode() : 0);
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + (publicationDate != null ? publicationDate.hashCode() : 0);
            result = 31 * result + (titleNames != null ? titleNames.hashCode() : 0);
            result = 31 * result + (matchInfo != null ? matchInfo.hashCode() : 0);
            result = 31 * result + (contents != null ? contents.hashCode() : 0);
            return result;
        }

        /**
         * One content entry of an issue. Identifiers, page count and the default flag come from
         * the entry itself, and the descriptive attributes come from its nested _info object.
         */
        public class IssueContent implements Serializable {
            int pageCount;
            String zaveId;
            String readerId;
            boolean defaultFlag;

            String format;
            String screenDensity;
            String screenSize;
            String type;
            String kind;
            String resolution;
            String diagonal;

            IssueContent(JSONObject content) {
                this.zaveId = StringUtils.optString(content, "zave_id");
                this.readerId = StringUtils.optString(content, "reader_id");
                // optInt and optBoolean give 0 and false when num_pages or is_default is missing
                // or cannot be converted.
                this.pageCount = content.optInt("num_pages");
                this.defaultFlag = content.optBoolean("is_default");

                JSONObject info = content.optJSONObject("_info");
                // Without _info, all seven descriptive attributes stay null.
                if (info != null) {
                    this.format = StringUtils.optString(info, "format");
                    this.screenDensity = StringUtils.optString(info, "screenDensity");
                    this.screenSize = StringUtils.optString(info, "screenSize");
                    this.type = StringUtils.optString(info, "type");
                    this.kind = StringUtils.optString(info, "kind");
                    this.resolution = StringUtils.optString(info, "resolution");
                    this.diagonal = StringUtils.optString(info, "diagonal");
                }
            }

            public String getZaveId() {
                return zaveId;
            }

            public String getReaderId() {
                return readerId;
            }

            public String getScreenDensity() {
                return screenDensity;
            }

            public String getScreenSize() {
                return screenSize;
            }

            public String getType() {
                return type;
            }

            public String getKind() {
                return kind;
            }

            public String getResolution() {
                return resolution;
            }

            public String getDiagonal() {
                return diagonal;
            }

            public int getPageCount() {
                return pageCount;
            }

            public boolean isDefault() {
                return defaultFlag;
            }

            @Override
            public String toString() {
                String s = "zaveId" + ": " + zaveId;
                s += "\npageCount" + ": " + pageCount;
                s += "\nreaderId" + ": " + readerId;
                s += "\nisDefault" + ": " + defaultFlag;
                s += "\nformat" + ": " + format;
                s += "\nscreenDensity" + ": " + screenDensity;
                s += "\nscreenSize" + ": " + screenSize;
                s += "\ntype" + ": " + type;
                s += "\nkind" + ": " + kind;
                s += "\nresolution" + ": " + resolution;
                s += "\ndiagonal" + ": " + diagonal;
                return s;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                IssueContent that = (IssueContent) o;

                // The two primitive fields are checked first with !=, then the nine strings are
                // compared null-safely.
                if (defaultFlag != that.defaultFlag) return false;
                if (pageCount != that.pageCount) return false;
                if (zaveId != null ? !zaveId.equals(that.zaveId) : that.zaveId != null) return false;
                if (readerId != null ? !readerId.equals(that.readerId) : that.readerId != null)
                    return false;
                if (format != null ? !format.equals(that.format) : that.format != null)
                    return false;
                if (screenDensity != null ? !screenDensity.equals(that.screenDensity) : that.screenDensity != null)
                    return false;
                if (screenSize != null ? !screenSize.equals(that.screenSize) : that.screenSize != null)
                    return false;
                if (type != null ? !type.equals(that.type) : that.type != null) return false;
                if (kind != null ? !kind.equals(that.kind) : that.kind != null) return false;
                if (resolution != null ? !resolution.equals(that.resolution) : that.resolution != null)
                    return false;
                return !(diagonal != null ? !diagonal.equals(that.diagonal) : that.diagonal != null);

            }

            @Override
            public int hashCode() {
                // Hashes the same eleven fields as equals, with the flag counting as 1 or 0 and
                // the page count added directly.
                int result = zaveId != null ? zaveId.hashCode() : 0;
                result = 31 * result + (readerId != null ? readerId.hashCode() : 0);
                result = 31 * result + (format != null ? format.hashCode() : 0);
                result = 31 * result + (screenDensity != null ? screenDensity.hashCode() : 0);
                result = 31 * result + (screenSize != null ? screenSize.hashCode() : 0);
                result = 31 * result + (type != null ? type.hashCode() : 0);
                result = 31 * result + (kind != null ? kind.hashCode() : 0);
                result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
                result = 31 * result + (diagonal != null ? diagonal.hashCode() : 0);
                result = 31 * result + (defaultFlag ? 1 : 0);
                result = 31 * result + pageCount;
                return result;
            }
        }

        /**
         * Holds the name, description and keyword list read from a hit's match_info object.
         */
        public class MatchInfo implements Serializable {
            String name;
            String description;
            List<String> keywords = new ArrayList<>();

            MatchInfo(JSONObject matchInfo) throws JSONException {
                this.name = StringUtils.optString(matchInfo, "name");
                this.description = StringUtils.optString(matchInfo, "description");

                // _keywords is optional. Each element is stored through toString, in array order.
                JSONArray rawKeywords = matchInfo.optJSONArray("_keywords");
                if (rawKeywords != null)
                    for (int i = 0; i < rawKeywords.length(); i++) { keywords.add(rawKeywords.get(i).toString()); }
            }

            @Override
            public String toString() {
                String s = "name: " + name;
                s += "\ndescription: " + description;
                s += "\nkeywords: " + keywords;
                return s;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                MatchInfo matchInfo = (MatchInfo) o;

                // equals and hashCode use all three fields, and keywords compare as an ordered
                // list.
                if (name != null ? !name.equals(matchInfo.name) : matchInfo.name != null) return false;
                if (description != null ? !description.equals(matchInfo.description) : matchInfo.description != null)
                    return false;
                return !(keywords != null ? !keywords.equals(matchInfo.keywords) : matchInfo.keywords != null);

            }

            @Override
            public int hashCode() {
                int result = name != null ? name.hashCode() : 0;
                result = 31 * result + (description != null ? description.hashCode() : 0);
                result = 31 * result + (keywords != null ? keywords.hashCode() : 0);
                return result;
            }
        }
    }

}
