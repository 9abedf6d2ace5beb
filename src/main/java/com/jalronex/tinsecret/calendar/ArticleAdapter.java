/*
 * Maps each row map to one Article, keeping the list order.
 */
package com.jalronex.tinsecret.calendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the promotion rows of a day (maps keyed timeStr, title, content, productId, salePrice,
 * smallImage, colorType) into Articles.
 */
public class ArticleAdapter {

    public static List<Article> create(List<Map<String, String>> rows) {
        List<Article> articles = new ArrayList<>();
        // A null list yields a new empty list, so callers never get null.
        if (rows == null) {
            return articles;
        }
        // A key missing from a row leaves that Article field null.
        for (Map<String, String> row : rows) {
            Article article = new Article();
            article.setTimeStr(row.get("timeStr"));
            article.setTitle(row.get("title"));
            article.setContent(row.get("content"));
            article.setProductId(row.get("productId"));
            article.setSalePrice(row.get("salePrice"));
            // The map key is "smallImage", while the setter is setSmaleImage.
            article.setSmaleImage(row.get("smallImage"));
            article.setColorType(row.get("colorType"));
            articles.add(article);
        }
        return articles;
    }
}
