/*
 * Carries one attachment's description together with a theme and a click listener, and takes its
 * identity from the description's id and name rather than from the theme or listener. Plain
 * getters and setters hold the three fields, while equals and hashCode let instances serve as keys
 * in sets or maps.
 */
package com.ralvavan.dp.reader.reflownextgen.dto;

import android.graphics.Point;

import com.ralvavan.dp.reader.sdk.AttachmentApi;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.Arrays;

/**
 * Description DTO for a ReflowArticle
 */
public class ReflowArticleDTO {

    private AttachmentApi.AttachmentInfo description;

    private UserInterfaceService.Theme theme;

    private ReflowArticleDTO.ClickListener clickListener;

    public AttachmentApi.AttachmentInfo getDescription() {
        return description;
    }

    public void setDescription(AttachmentApi.AttachmentInfo description) {
        this.description = description;
    }

    public UserInterfaceService.Theme getTheme() {
        return theme;
    }

    public void setTheme(UserInterfaceService.Theme theme) {
        this.theme = theme;
    }

    public ReflowArticleDTO.ClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ReflowArticleDTO.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean equals(Object obj) {
        // Reference equality is tried first, and only a different ReflowArticleDTO falls through
        // to the field comparison, so theme and click listener never affect equality.
        boolean objEquals = super.equals(obj);

        if (objEquals == false && obj instanceof ReflowArticleDTO) {
            ReflowArticleDTO sourceDTO = (ReflowArticleDTO) obj;

            objEquals = (getDescription().getId().equals(sourceDTO.getDescription().getId()) &&
                    getDescription().getName().equals(sourceDTO.getDescription().getName()));
        }

        return objEquals;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which stays consistent with equals because equal objects always
        // share an id even though equals also checks the name.
        return Arrays.hashCode(new Object[]{
                getDescription().getId()
        });
    }

    public interface ClickListener {

        void onClick(ReflowArticleDTO article, Point at);
    }
}
