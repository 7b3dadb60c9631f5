/*
 * Builds the full HTML page that WebViewRenderer loads. The head holds a viewport fixed to the
 * bitmap width, a script and a stylesheet. The body holds a box div that nests a table and a table
 * cell around the text. The stylesheet gives the box an empty animation lasting 0.01 s; when it
 * ends, the script calls JsInterface.onMutation so the Java side captures the page. TextStyle
 * values become inline CSS on the cell.
 */
package com.ralvavan.dp.reader.layoutelements.translation.webview;

import com.ralvavan.dp.reader.model.TextStyle;

import org.apache.commons.lang.StringUtils;

public class HtmlBuilder {

    public static String buildDocument(String text, int width, int height, TextStyle textStyle) {

        String html = "<html>" +
                "<head>" +
                viewportMeta(width) +
                animationScript() +
                styleSheet(textStyle) +
                "</head>" +
                "<body>";

        html = html + "<div " +
                " id=\"box\"" +
                " class=\"text-div\"" +
                " style=\"" +
                "width: 100%; " +
                "height: 100%; " +
                "transform: translateZ(0px);/* display: none; */" +
                "\"" +
                ">";

        // Table and table cell let vertical-align place the text vertically within the full-size
        // box.
        html += "<div style=\"position: initial;display:table;width:100%;height:100%;\">";

        // Each property is written only when set; text case feeds text-align and decoration feeds
        // vertical-align. A size of 14.7 becomes font-size:14px, and zero or less is left out.
        html += "<div style=\"" +
                "position: initial;" +
                "display:table-cell;" +
                (StringUtils.isNotEmpty(textStyle.getTextFont()) ? "font-family:" + textStyle.getTextFont() + ";" : "") +
                (textStyle.getTextSize() > 0 ? "font-size:" + (int) textStyle.getTextSize() + "px;" : "") +
                (StringUtils.isNotEmpty(textStyle.getTextCase()) ? "text-align:" + textStyle.getTextCase() + ";" : "") +
                (StringUtils.isNotEmpty(textStyle.getTextDecoration()) ? "vertical-align:" + textStyle.getTextDecoration() + ";" : "") +
                (StringUtils.isNotEmpty(textStyle.getTextColor()) ? "color:" + textStyle.getTextColor() + ";" : "") +
                "\">";

        // Inserted verbatim, so the text is parsed as markup.
        html += text;

        // The three closing tags match the box, table and cell divs opened above.
        html += "</div>";
        html += "</div>";
        html += "</div>";
        html += "</body>";
        html += "</html>";

        return html;
    }

    private static String viewportMeta(int width) {

        // The viewport width equals the target bitmap width in pixels, with user zoom turned off.
        String viewport = "<meta charset=\"UTF-8\"/>" +
                "<meta name=\"viewport\"" +
                " content=\"" +
                "width=" + width + ", " +
                "user-scalable=no" +
                "\"" +
                ">";

        return viewport;
    }

    private static String animationScript() {

        return "<script type=\"text/javascript\">" +
                "" +
                "function AnimationListener()" +
                "{" +
                "setTimeout(function(){window.JsInterface.onMutation()}, 0);" +
                "}" +
                "" +
                "window.onload = function(){" +
                "var target = document.querySelector('body');" +
                "var anim = document.getElementById(\"box\");" +
                "anim.addEventListener(\"animationend\", AnimationListener, false);anim.addEventListener(\"webkitAnimationEnd\", AnimationListener, false);" +
                "}" +
                "" +
                "</script>";
    }

    private static String styleSheet(TextStyle textStyle) {

        // apply css
        String css = StringUtils.isNotEmpty(textStyle.getName()) && StringUtils.isNotEmpty(textStyle.getFontFaceCss()) ? "<style>@font-face {font-family:" + textStyle.getName() + ";src: url(\"file:///android_asset/fonts/" + textStyle.getName() + ".ttf\")}" : "<style>";
        // Zero margins and padding let the 100% box fill the viewport exactly.
        css += "p, html, body{" + "margin: 0;" + "padding: 0;}";

        // The keyframes are empty: the animation changes nothing and only makes animationend fire
        // about 10 ms after it starts.
        css += "#box{" +
                "-webkit-animation: myfirst 0.01s;" +
                "-webkit-animation-fill-mode:forwards;" +
                "animation: myfirst 0.01s;" +
                "animation-fill-mode:forwards;" +
                "}" +
                "" +
                "@-webkit-keyframes myfirst {" +
                "0%   {}" +
                "100% {}" +
                "}" +
                "" +
                "@keyframes myfirst {" +
                "0%   {}" +
                "100% {}" +
                "}";
        css += "</style>";
        return css;
    }

}
