/*
 * Turns a title and its list of publications into three parallel outputs: issues tagged with that
 * title, the sources built for each issue, and the publication SKUs used as header ids. Call
 * build() before any getter, because all three lists stay null until then.
 */
package com.ralvavan.dp.kioskkit.catalog;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.ArrayList;
import java.util.List;

public class CategoryBuilder
{
    private Title title;
    private List<Publication> sourceCategories;

    private List<Issue> categories;
    private List<Source> categoryIssues;
    private List<String> headerIds;

    public CategoryBuilder(Title title, List<Publication> publications)
    {
        this.title = title;
        this.sourceCategories = publications;
    }

    public List<Issue> getCategories()
    {
        return categories;
    }

    public List<Source> getCategoryIssues()
    {
        return categoryIssues;
    }

    public List<String> getHeaderIds()
    {
        return headerIds;
    }

    /**
     * Each call creates new lists, so calling build() twice replaces earlier results instead of
     * appending to them. A null or empty publication list leaves all three lists empty but
     * non-null.
     */
    public void build()
    {
        categories = new ArrayList<>();
        categoryIssues = new ArrayList<>();
        headerIds = new ArrayList<>();

        if (sourceCategories != null && !sourceCategories.isEmpty())
        {
            for (Publication publication : sourceCategories)
            {
                Issue issue = Issue.fromRemoteIssue(publication);
                issue.setTitle(title);
                categories.add(issue);

                // For example, two publications with three and zero sources give two issues in
                // categories and three entries in categoryIssues.
                List<Source> sourceList = new ArrayList<>();
                for (SourceInfo sourceInfo : publication.getSources())
                {
                    Source source = new Source(issue, sourceInfo);
                    sourceList.add(source);
                }
                // The source cache is set only when at least one source exists, so an issue
                // without sources is still listed but keeps whatever cache it had from
                // fromRemoteIssue.
                if (!sourceList.isEmpty())
                {
                    issue.setSourceCache(sourceList);
                    categoryIssues.addAll(sourceList);
                }

                // Publications with a null or empty SKU add no header id, so headerIds can be
                // shorter than categories and its indexes need not match.
                if (!TextUtils.isEmpty(publication.getSku()))
                {
                    headerIds.add(publication.getSku());
                }
            }
        }
    }
}
