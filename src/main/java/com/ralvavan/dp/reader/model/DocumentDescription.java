package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Store the description of a document
 *
 */
public class DocumentDescription
{
    /**
     * The fields are only written by setters and read by toString; bookId alone has a getter.
     */
    private String title;
    private String author;
    private String bookId;
    private String publisher;
    private String creator;
    private String freeText;
    /**
     * The lists start empty, and sumPage and pageCount have no setter, so toString always shows
     * those as empty lists and 0.
     */
    private List<String> languages = new ArrayList<String>();
    private List<String> keyWords = new ArrayList<String>();
    private String coverPath;
    private int sumPage;
    private int pageCount;
    
    /**
     * set the title
     * @param title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }
    /**
     * set the author
     * @param author
     */
    public void setAuthor(String author)
    {
        this.author = author;
    }
    /**
     * set the bookId
     * @param bookId
     */
    public void setBookId(String bookId)
    {
        this.bookId = bookId;
    }
    /**
     * get the bookId
     * @return the bookId
     */
    public String getBookId()
    {
        return bookId;
    }
    /**
     * set the publisher
     * @param publisher 
     */
    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }
    /**
     * set the creator
     * @param creator
     */
    public void setCreator(String creator)
    {
        this.creator = creator;
    }
    /**
     * set the freeText
     * @param freeText
     */
    public void setFreeText(String freeText)
    {
        this.freeText = freeText;
    }
    /**
     * set the coverPath
     * @param coverPath 
     */
    public void setCoverPath(String coverPath)
    {
        this.coverPath = coverPath;
    }
    
    @Override
    public String toString()
    {
        return "AVEDocumentDescription [title=" + title + ", author=" + author + ", bookID=" + bookId + ", publisher="
                + publisher + ", creator=" + creator + ", freeText=" + freeText + ", languages=" + languages
                + ", keyWords=" + keyWords + ", coverPath=" + coverPath + ", sumPage=" + sumPage + ", pageCount="
                + pageCount + "]";
    }

}
