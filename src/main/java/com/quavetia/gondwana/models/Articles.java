/*
 * Plain holder for one article: link, title, date, cover, description and id as strings, plus a
 * growing list of category names. The categories are added one at a time with addCategory and read
 * back as a list.
 */
package com.quavetia.gondwana.models;

import java.util.ArrayList;
import java.util.List;

public class Articles {

    public String link;
    public String title;
    public String pubDate;
    public String cover;
    public String description;
    public String id;
    /**
     * Starts as an empty list, so getCategory never returns null and addCategory can be called at
     * once; duplicates are kept.
     */
    public ArrayList<String> categories = new ArrayList<>();

    public Articles() {
    }

    public void addCategory(String category){
        categories.add(category);
    }

    /**
     * Returns the same list object that addCategory appends to, so later additions show in a list
     * already handed out.
     */
    public List<String> getCategory() {
        return this.categories;
    }

    public String getCover() {
        return this.cover;
    }

    public String getDescription() {
        return this.description;
    }

    public String getId() {
        return this.id;
    }

    public String getLink() {
        return this.link;
    }

    public String getPubDate() {
        return this.pubDate;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Only the title appears, e.g. "Articles [title=News]"; the other fields are left out.
        return "Articles [title=" + this.title + "]";
    }
}
