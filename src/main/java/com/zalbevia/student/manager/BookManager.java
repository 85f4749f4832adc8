/*
 * Fetches a book's details and opens the matching screen, and holds shared state for one book: the
 * current lesson index and an auto-play status. gotoBookDetail requests the book and, by its type,
 * opens its link in another app, starts a React Native page, or chains into getBookMoErDuoInfo,
 * which fetches lesson audio before starting BookDetailActivity. The instance state is reached
 * through GetInstance. setBook must be called before any lesson method, since each reads
 * book.lessons, and setBook resets the index to the first lesson.
 */
package com.zalbevia.student.manager;

import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.book.BookDetailActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookDetailResponse;
import com.zalbevia.student.response.BookMoErDuoInfoResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Lesson;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PeriodTaskHelper;

import org.apache.commons.lang.StringUtils;

public class BookManager {

    /**
     * Values for autoPlayStatus; only AUTOPLAY_STATUS_PLAYING is tested here, and the field starts
     * at AUTOPLAY_STATUS_NONE because an int field defaults to 0.
     */
    public final static int AUTOPLAY_STATUS_NONE = 0;
    public final static int AUTOPLAY_STATUS_PLAYING = 1;
    public final static int AUTOPLAY_STATUS_PAUSING = 2;
    public final static int AUTOPLAY_STATUS_DOWNLOADING = 3;
    public final static int AUTOPLAY_STATUS_DOWNLOAD_FAILED = 4;

    private static BookManager instance;
    private int autoPlayStatus;
    /**
     * Error codes checked in gotoBookDetail's failure path; either one leads to the activation
     * code dialog instead of the generic network failure handling.
     */
    public static final int BOOK_CONSUME_CODE_NEED_CONSUME_CODE = 101901;
    public static final int BOOK_CONSUME_CODE_RECORD_INVALID = 101906;

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static BookManager GetInstance() {
        if (instance == null) {
            synchronized (BookManager.class) {
                if (instance == null) {
                    instance = new BookManager();
                }
            }
        }
        return instance;
    }

    /**
     * The transparent loading overlay shown here is hidden again in both callbacks; hasTopic is
     * sent with the request and also copied onto the Book built for the activation dialog.
     */
    public static void gotoBookDetail(final BaseActivity baseActivity, final NetworkManager networkManager, final int bookId, final boolean hasTopic){
        baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getBookDetail(bookId, hasTopic, new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                PeriodTaskHelper.invokeDone();//该请求结束
                baseActivity.hideLoading();
                // Type 10 with foreignBookType 1 or 2 opens linkUrl through a view intent; any
                // other foreignBookType shows a message, and type 15 opens a React Native page
                // keyed by the book id.
                if (response.book.type == 10 ){
                    if ( response.book.foreignBookType == 1 || response.book.foreignBookType == 2 ){
                        if (StringUtils.isBlank(response.book.linkUrl)){
                            return;
                        }
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW );
                        httpIntent.setData(Uri.parse(response.book.linkUrl));
                        // A null result means no installed app can handle the URL, so nothing
                        // starts and the last viewed book id is not saved.
                        if (httpIntent.resolveActivity(baseActivity.getPackageManager()) != null){
                            DataUtils.SetPreference( baseActivity, "com_tiantian_student_perpetual", "LAST_VIEW_BOOK_ID", response.book.id );
                            baseActivity.startActivity( httpIntent );
                        }
                    } else {
                        baseActivity.showText(Utils.getApp().getString(R.string.st_string_id1071));
                    }
                }else if ( response.book.type == 15 ){
                    VAppParams params = new VAppParams();
                    params.bookId = response.book.id;
                    params.pageId = "page_student_bookDetail";
                    ReactNativeManager.startNewPage(baseActivity, params, null);
                }else{
                    // Every other type needs lesson audio before the detail screen opens, so a
                    // second request is made.
                    getBookMoErDuoInfo(response.book, networkManager, baseActivity);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                baseActivity.hideLoading();
                // Only these two codes open the dialog, and only when the error carries extras
                // with the book id and info; without extras the callback just returns after hiding
                // the overlay.
                if (e.code == BookManager.BOOK_CONSUME_CODE_NEED_CONSUME_CODE || e.code == BookManager.BOOK_CONSUME_CODE_RECORD_INVALID) {
                    if (e.extras == null) return;
                    Book book = new Book();
                    book.id = e.extras.bookId;
                    book.info = e.extras.bookInfo;
                    book.nativeHasTopic = hasTopic;
                    DialogUtils.showActiveCodeDialog(baseActivity, book, (byte) 2, null);
                }else{
                    PeriodTaskHelper.invokeDone();//该请求结束
                    networkManager.handleNetworkFailure(e, t);
                }
            }
        });
    }

    /**
     * Fetches lesson audio for an already loaded book and hands both to BookDetailActivity.Start;
     * failures go to the same network failure handler as gotoBookDetail.
     */
    private static void getBookMoErDuoInfo(final Book book, final NetworkManager networkManager, final BaseActivity baseActivity){
        baseActivity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getBookMoErDuoDetail(book.id, new RequestListener<BookMoErDuoInfoResponse>() {
            @Override
            public void onSuccess(BookMoErDuoInfoResponse response) {
                baseActivity.hideLoading();
                BookDetailActivity.Start(baseActivity, book, response.getLessonAudios());
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                baseActivity.hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        } );
    }

    /**
     * Set through setBook on the shared instance; curLessonIndex indexes book.lessons and the
     * methods below keep it between 0 and size minus 1.
     */
    private Book book;
    private int curLessonIndex;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
        init();
    }

    private void init(){
        curLessonIndex = 0;
    }

    public int getAutoPlayStatus() {
        return autoPlayStatus;
    }

    public void setAutoPlayStatus(int autoPlayStatus) {
        this.autoPlayStatus = autoPlayStatus;
    }

    public boolean isNowAutoPlaying(){
        if (autoPlayStatus == AUTOPLAY_STATUS_PLAYING){
            return true;
        }
        return false;
    }

    //闭环查找上一课
    public void cyclePreLesson() {
        // Wraps around: with 3 lessons, index 0 becomes 2; an empty list leaves the index
        // unchanged.
        if (book.lessons.size() > 0) {
            if (curLessonIndex == 0) {
                curLessonIndex = book.lessons.size() - 1;
            } else {
                curLessonIndex--;
            }
        }
    }

    //闭环查找下一课
    public void cycleNextLesson(){
        if ( book.lessons.size() > 0 ){
            // With 3 lessons, index 2 wraps back to 0; otherwise the index steps forward by one.
            if ( curLessonIndex == book.lessons.size() - 1 ){
                curLessonIndex = 0;
            }else{
                curLessonIndex++;
            }
        }
    }

    public void gotoLesson(int lessonId){
        // Moves to the first lesson with a matching id; when none matches, the index stays where
        // it was.
        for (int i=0; i<book.lessons.size(); i++){
            if ( book.lessons.get(i).id == lessonId ){
                curLessonIndex = i;
                return;
            }
        }
    }

    /**
     * Returns the first lesson with a matching id, or null when none matches.
     */
    public Lesson getLessonById( int lessonId ){
        Lesson lesson = null;
        for ( Lesson eLesson: book.lessons ){
            if ( eLesson.id == lessonId ){
                lesson = eLesson;
                break;
            }
        }
        return lesson;
    }

    public Lesson getLessonByIndex(int lessonIndex){
        Lesson lesson = null;
        if ( book.lessons.size() > 0 ){
            // Indexes out of range, negatives included, give null rather than an exception.
            if ( lessonIndex >= 0 && lessonIndex < book.lessons.size() ){
                lesson = book.lessons.get(lessonIndex);
            }
        }
        return lesson;
    }

    public Lesson getCurLesson(){
        Lesson lesson = null;
        if ( book.lessons.size() > 0 ){
            // The index starts at 0 after setBook, so a fresh book returns its first lesson.
            lesson = book.lessons.get(curLessonIndex);
        }
        return lesson;
    }

}
