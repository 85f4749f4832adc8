/*
 * Carries the chosen book's name, lessons and page topics, and formats the lessons and the page
 * range as display text.
 */
package com.zalbevia.teacher.manager.vo;

import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.teacher.response.vo.Topic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookSelectResult {

    public String bookName;
    public List<Lesson> bookLessons;
    public List<Topic> bookPages;

    /**
     * Joins the distinct info values with newlines and no trailing newline; bookLessons must be
     * non-null. Because a HashSet collects them, infos "U1","U1","U2" give two lines whose order
     * follows set iteration, not lesson order.
     */
    public String getLessonsToString() {
        String txtLessons = "";
        int i = 0;
        Set<String> infos = new HashSet<>();
        for (Lesson index : bookLessons) {
            infos.add(index.info);
        }

        for (String info : infos) {
            if (i == infos.size() - 1) {
                txtLessons += info;
            } else {
                txtLessons += info + "\n";
            }
            i++;
        }
        return txtLessons;
    }

    /**
     * Shows the first and last titles as a range, so "A","B","C" gives "A-C". One page gives its
     * title, and a null or empty list gives "".
     */
    public String getTopicsToString() {
        String txtBookPages = "";
        if (bookPages != null && bookPages.size() > 0) {
            if (bookPages.size() > 1) {
                txtBookPages = bookPages.get(0).foreignTitle + "-" + bookPages.get(bookPages.size() - 1).foreignTitle;
            } else {
                txtBookPages += bookPages.get(0).foreignTitle;
            }

        }

        return txtBookPages;
    }
}
