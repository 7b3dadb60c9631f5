package com.ralvavan.playerscreen;

/**
 * The parameters of the comic the screen player opens, as its activity read them from the
 * intent: the comic folder, the user and whether the comic comes from an unreleased (protected)
 * folder.
 */
public class ComicParams {

    /**
     * The folder of the comic, ending with "/" once it is ready to load.
     */
    public static String comicPath;

    /**
     * The folder the comic was given in (the release folder for unreleased comics).
     */
    public static String sourceFolder;

    public static String userId;

    public static boolean hasUserId;

    public static boolean isUnreleased;
}
