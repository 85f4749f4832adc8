/*
 * Walks the XML once with a pull parser and builds a Result as it goes. The first category element
 * creates it, rec_paper marks the subtree that holds the scores, the first category-named element
 * inside rec_paper fills the paper totals, and sentence and word elements append to
 * result.sentences. The walk ends when the first category element closes, so a later category
 * never overwrites it. Missing or unparsable numbers read as 0, so an absent score cannot be told
 * from a zero one, except for a word score, which stays null.
 */
package com.zalbevia.student.response.vo.kdxf.result.xml;

import android.util.Xml;

import com.zalbevia.student.response.vo.kdxf.result.Result;
import com.zalbevia.teacher.response.vo.result.entity.Sentence;
import com.zalbevia.teacher.response.vo.result.entity.Word;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Parses the XML result string of an iFlytek speech evaluation
 * (xml_result / category / rec_paper / paper / sentence / word) into a Result.
 */
public class XmlResultParser {

    /**
     * Returns null when the string holds no evaluation result or is not well-formed XML.
     */
    public Result parse(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        try {
            // A document with no category element also yields null, since parseXml only creates
            // the Result when it meets one.
            return parseXml(xml);
        } catch (XmlPullParserException | IOException e) {
            // Parse errors are swallowed, so a truncated string looks the same to the caller as an
            // empty one.
            return null;
        }
    }

    private Result parseXml(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        Result result = null;
        boolean inRecPaper = false;
        boolean paperRead = false;
        Sentence sentence = null;
        Word word = null;
        // depth counts the open elements; categoryDepth holds the depth of the first category
        // element so that its end tag can end the walk, and it stays -1 until then.
        int depth = 0;
        int categoryDepth = -1;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                depth++;
                String name = parser.getName();
                if (result == null && isCategory(name)) {
                    // The first category element names the evaluation type and its language.
                    result = new Result();
                    result.category = name;
                    String language = parser.getAttributeValue(null, "lan");
                    if (language != null) {
                        result.language = language;
                    }
                    // The list is created together with the Result, so later adds never meet null
                    // and a result without sentences still has an empty list.
                    result.sentences = new ArrayList<>();
                    categoryDepth = depth;
                } else if (result != null && "rec_paper".equals(name)) {
                    inRecPaper = true;
                } else if (result != null && inRecPaper && !paperRead && isCategory(name)) {
                    // The paper element under rec_paper carries the overall score.
                    readPaper(parser, result);
                    // paperRead keeps a deeper category-named element from overwriting the totals
                    // read from the first one.
                    paperRead = true;
                } else if (result != null && inRecPaper && "sentence".equals(name)) {
                    sentence = new Sentence();
                    sentence.content = attr(parser, "content");
                    sentence.index = intAttr(parser, "index");
                    sentence.word_count = intAttr(parser, "word_count");
                    sentence.beg_pos = intAttr(parser, "beg_pos");
                    sentence.end_pos = intAttr(parser, "end_pos");
                    sentence.time_len = timeLen(parser, sentence.beg_pos, sentence.end_pos);
                    sentence.total_score = floatAttr(parser, "total_score");
                    sentence.words = new ArrayList<>();
                    // The sentence stays current until its end tag, so the words that follow
                    // attach to it.
                    result.sentences.add(sentence);
                } else if (result != null && inRecPaper && "word".equals(name)) {
                    word = new Word();
                    word.content = attr(parser, "content");
                    word.symbol = attr(parser, "symbol");
                    word.index = intAttr(parser, "index");
                    word.global_index = intAttr(parser, "global_index");
                    word.beg_pos = intAttr(parser, "beg_pos");
                    word.end_pos = intAttr(parser, "end_pos");
                    word.time_len = timeLen(parser, word.beg_pos, word.end_pos);
                    word.dp_message = intAttr(parser, "dp_message");
                    String score = attr(parser, "total_score");
                    // Chinese results score words through their syllables, so the word score may
                    // be missing and stays null then.
                    word.total_score = score == null ? null : parseFloat(score);
                    if (sentence == null) {
                        // Word and syllable papers have no sentence element; their words go into
                        // one sentence of their own.
                        sentence = new Sentence();
                        // This fallback sentence copies the paper's content and score, which hold
                        // real values only if the paper element came before the first word;
                        // otherwise they are still null and 0.
                        sentence.content = result.content;
                        sentence.total_score = (float) result.total_score;
                        sentence.words = new ArrayList<>();
                        result.sentences.add(sentence);
                    }
                    sentence.words.add(word);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                // Clearing sentence at its end tag makes a later word outside any sentence start a
                // new fallback sentence instead of joining the closed one.
                if ("word".equals(name)) {
                    word = null;
                } else if ("sentence".equals(name)) {
                    sentence = null;
                } else if ("rec_paper".equals(name)) {
                    inRecPaper = false;
                }
                // The check runs before depth-- because categoryDepth was recorded after depth++
                // on the start tag, so the matching end tag sees the same depth.
                if (depth == categoryDepth) {
                    // Only the first category of the result is read.
                    break;
                }
                depth--;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * The paper element uses the same names as the category elements, which is why this one test
     * finds both.
     */
    private static boolean isCategory(String name) {
        return "read_syllable".equals(name) || "read_word".equals(name)
                || "read_sentence".equals(name) || "read_chapter".equals(name);
    }

    private static void readPaper(XmlPullParser parser, Result result) {
        result.content = attr(parser, "content");
        result.total_score = floatAttr(parser, "total_score");
        result.beg_pos = intAttr(parser, "beg_pos");
        result.end_pos = intAttr(parser, "end_pos");
        result.time_len = timeLen(parser, result.beg_pos, result.end_pos);
        // Any value other than true (case ignored), including a missing attribute, reads as not
        // rejected.
        result.is_rejected = "true".equalsIgnoreCase(attr(parser, "is_rejected"));
        result.except_info = attr(parser, "except_info");
    }

    private static String attr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /**
     * time_len when the element gives it, else end_pos - beg_pos.
     */
    private static int timeLen(XmlPullParser parser, int beg, int end) {
        String value = attr(parser, "time_len");
        if (value != null) {
            // A fractional time_len is truncated, so 12.7 gives 12.
            return (int) parseFloat(value);
        }
        // For beg_pos 100 and end_pos 350 with no time_len attribute, time_len becomes 250.
        return end - beg;
    }

    private static int intAttr(XmlPullParser parser, String name) {
        String value = attr(parser, name);
        // Goes through parseFloat so that a value such as "3.0" still reads as 3.
        return value == null ? 0 : (int) parseFloat(value);
    }

    private static float floatAttr(XmlPullParser parser, String name) {
        String value = attr(parser, name);
        return value == null ? 0f : parseFloat(value);
    }

    private static float parseFloat(String value) {
        try {
            // Unparsable text gives 0 instead of aborting the whole parse.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
