/*
 * Shows one page per homework topic in a JazzyViewPager: each page image is sized by a
 * RatioAbsoluteLayout, and the question click regions are laid over it as ImageViews. Region
 * bounds in ClickReadInfo are fractions of the image width and height; touches are turned into the
 * same fractions to find the question, and imageViews maps question id to overlay so
 * refreshSelection can highlight the current one and show its text. HomeworkManager holds the
 * current topic and question, and onResume first copies topics, selectedIndex or currentTopic from
 * the hosting ClickReadActivity. Call order matters: onAttach stores the activity,
 * onActivityCreated builds the pager and adapter, and onResume attaches the adapter the first
 * time.
 */
package com.zalbevia.student.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.book.ClickReadActivity;
import com.zalbevia.student.event.QuestionRequests.ClickReadQuestionEvent;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.vo.ClickReadInfo;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.ImageUtils;
import com.zalbevia.student.view.JazzViewPager.JazzyViewPager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.view.ZoomView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioAbsoluteLayout;

public class ClickReadFragment extends BaseFragment {

	private Activity activity;
	private boolean dataLoaded;
	private List<Topic> topics;
	public ReadPagerAdapter adapter;
	public JazzyViewPager viewPager;
	private int pageCount;
	/**
	 * Set by each instantiateItem from that page's image shape and read by addZoomOverlay, so it
	 * reflects the page instantiated last.
	 */
	private boolean wideImage;
	HomeworkManager readManager;
	/**
	 * Set true in onActivityCreated and changed only through setSkipAutoPlay.
	 */
	boolean skipAutoPlay;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private View textContainer;
	private TextView textView;
	// 标记为第一次进入，为了引出第一个内容默认选中的question
	private boolean firstRun = true;
	int mode;
	/**
	 * Keyed by question id and filled by addZoomOverlay; an overlay for the same id replaces the
	 * earlier one, and entries are not removed when pages are destroyed.
	 */
	private Map<Integer, ImageView> imageViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.frag_clickread, null);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// pageCount and topics are captured here, and refreshed in onResume when the host
		// supplies its own topics.
		readManager = HomeworkManager.GetInstance(activity);
		// Auto-play starts out skipped on every new view.
		skipAutoPlay = true;
		imageViews = new HashMap<Integer, ImageView>();
		viewPager = (JazzyViewPager) getView().findViewById(
				R.id.frag_clickread_viewpager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		viewPager.setPageMargin(0);
		adapter = new ReadPagerAdapter();

		viewPager.setOnTouchListener(new ClickReadPagerTouchListener(this));
		// pageChangeListener holds a listener given before the pager existed; it may still be null
		// here.
		viewPager.setOnPageChangeListener(pageChangeListener);
		textContainer = getView().findViewById(R.id.frag_clickread_textcontainer);
		textView = (TextView) getView().findViewById(R.id.frag_clickread_text);
		dataLoaded = true;
		pageCount = readManager.getHomework().topics.size();
		topics = readManager.getHomework().topics;
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.d("ClickReadFragment", " topic size" + readManager.getHomework().topics.size());
		// Topics handed back by the host replace the homework's list and the page count.
		if(((ClickReadActivity) activity).topics != null){
			readManager.getHomework().topics = (ArrayList) ((ClickReadActivity) activity).topics;
			topics = readManager.getHomework().topics;
			pageCount = topics.size();
		}
		// A selected question index takes precedence over a selected topic.
		if(((ClickReadActivity) activity).selectedIndex != null){
			readManager.gotoQuestion(((ClickReadActivity) activity).selectedIndex);
		}else if(((ClickReadActivity) activity).currentTopic != null ){
			readManager.gotoTopic(((ClickReadActivity) activity).currentTopic, true);
		}
		refreshSelection(true);
		// The first resume attaches the adapter through loadData; later resumes only notify, and
		// with PagerAdapter's default getItemPosition pages already built are kept.
		if (viewPager.getAdapter() == null) {
			loadData(null);
		} else {
			adapter.notifyDataSetChanged();
		}
		Log.d("ClickReadFragment", "origin topic size" + readManager.getHomework().topics.size());
		// ClickReadResumeRunnable runs 500 ms after each resume.
		new Handler().postDelayed(new ClickReadResumeRunnable(this), 500);

	}

	public void clearSelection() {
		for (Map.Entry<Integer, ImageView> entry : imageViews
				.entrySet()) {
			entry.getValue().setSelected(false);
		}
	}
	/**
	 * The current question's overlay takes the given state; its native text is shown only when
	 * selected and translate is not 3, and translate 3 hides the text area. With no current
	 * question, a fixed message is shown instead.
	 */
	public void refreshSelection(boolean selected) {
		clearSelection();
		// 选中选中项
		if(readManager.getCurrentQuestion() != null){
		if (imageViews.get(readManager.getCurrentQuestion().id) != null) {
		imageViews.get(readManager.getCurrentQuestion().id).setSelected(selected);}
			if(readManager.getHomework().hwConfig != null && readManager.getHomework().hwConfig.translate == 3){
				//如果隐藏了翻译
				textContainer.setVisibility(View.GONE);
			}else{
				if(selected){
					textContainer.setVisibility(View.VISIBLE);
					textView.setText(readManager.getCurrentQuestion().nativeText);
				}
			}
		}else{
			textContainer.setVisibility(View.VISIBLE);
			textView.setText("此页暂无点读区域");
		}
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * 添加点读区域的覆盖视图
	 */
	public void addZoomOverlay(Topic topic, Question question) {
		// k is -1 when the question is on no page, and getItemView then returns null, so nothing
		// is added, as also happens for a page not currently built.
		int k = adapter.indexOfQuestion(question);
		View item = adapter.getItemView(k);
		if (item != null) {
			ReadPagerAdapter.ItemHolder holder = (ReadPagerAdapter.ItemHolder) item
					.getTag();
			ClickReadInfo info = question.clickReadInfo;
			// 真实宽高
			int realWidth = holder.image.getWidth();
			int realHeight = holder.image.getHeight();
			ViewGroup zoomHolder = (ViewGroup) LayoutInflater
					.from(activity).inflate(
							R.layout.item_clickread_zoom, null);
			RatioAbsoluteLayout ratioAbsoluteLayout = (RatioAbsoluteLayout) zoomHolder
					.findViewById(R.id.item_clickread_zoom_ratiolayout);
			ImageView zoomImage = (ImageView) zoomHolder
					.findViewById(R.id.item_clickread_zoom_image);
			//如果长宽比大于屏幕，就用width来算高度
			if(wideImage) {
				ratioAbsoluteLayout.setRatio(RatioDatumMode.DATUM_WIDTH,
						realWidth, realHeight);
			}else{
				ratioAbsoluteLayout.setRatio(RatioDatumMode.DATUM_HEIGHT,
						realWidth, realHeight);
			}
			// 真实宽高的算法
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) zoomImage
					.getLayoutParams();
			// Fractions scale to pixels, e.g. width 800 with left 0.25 and right 0.5 gives x 200
			// and width 200.
			params.x = (int) (realWidth * (info.getLeft() - 0));// 左边距
			params.y = (int) (realHeight * (info.getTop() - 0));// 上边距
			params.width = (int) (realWidth * (info.getRight() - info.getLeft() + 0));// 宽度
			params.height = (int) (realHeight * (info.getBottom() - info
					.getTop() + 0));// 高度

			// In mode 1 the region is drawn finished when the matching audio file exists: the
			// student's own recording in status 1, the downloaded answer otherwise; mode 2 keeps
			// the layout's background.
			if (mode == 1) {
				File recordFile = null;
				if (readManager.getStudentHomework().status == 1) {
					recordFile = new File(
							readManager.getAnswerAudioRecordPath(topic, question));
				} else {
					if (readManager.getDownloadedAnswerPath(
							question) != null) {
						recordFile = new File(readManager.getDownloadedAnswerPath(
								question));
					}
				}

				if (recordFile != null && recordFile.exists()) {
					zoomImage.setBackgroundResource(R.drawable.bg_clickread_zoom_finish);
				} else {
					zoomImage.setBackgroundResource(R.drawable.bg_clickread_zoom);
				}
			}
			zoomImage.setLayoutParams(params);
			zoomImage.setVisibility(View.VISIBLE);
			holder.ratioLayout.addView(zoomHolder);
			// Registered by question id so refreshSelection and setOverlayBackground can find it
			// later.
			imageViews.put(question.id,zoomImage);
		}
	}



	/**
	 * What the click-read screen hears from this fragment.
	 */
	public interface PageChangeListener {
		void onSelectionChanged();

		void onAudioFinished(String audioLocalPath);

		void onAudioStarted();

		void onPageFinished();

		void onImageClicked(Question question);
	}

	PageChangeListener pageListener;
	private boolean pageChanged;

	/**
	 * A page swiped to makes its topic current (at its first question) and the listener hears of
	 * the new selection; once the pager has settled on it, the page is finished.
	 */
	public void setPageChangeListener(final PageChangeListener listener) {
		pageListener = listener;
		setPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageChanged = true;
				// gotoTopic runs only when the page differs from the current topic, so a page
				// change caused by choosing a question keeps that question.
				if (readManager.getCurTopicIndex() != position) {
					readManager.gotoTopic(position, true);
				}
				refreshSelection(true);
				listener.onSelectionChanged();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// pageChanged makes onPageFinished fire once per real page change, after the pager
				// settles; idle states from scrolls that end on the same page are ignored.
				if (state == ViewPager.SCROLL_STATE_IDLE && pageChanged) {
					pageChanged = false;
					listener.onPageFinished();
				}
			}
		});
	}

	/**
	 * Attaches the pages to the pager and shows the current topic's page; url is not used.
	 */
	public void loadData(String url) {
		viewPager.setAdapter(adapter);
		// Jumps without animation to the current topic's page.
		viewPager.setCurrentItem(readManager.getCurTopicIndex(), false);
	}

	public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Before onActivityCreated there is no pager, so the listener is stored and applied when
		// the pager is built.
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(listener);
		} else
			pageChangeListener = listener;
	}

	public class ReadPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageCount;
		}

		public Topic getTopic(int position) {
			return topics.get(position);
		}

		private HashMap<Integer, View> itemViews;
		private View.OnTouchListener touchListener;

		public ReadPagerAdapter() {
			super();
			itemViews = new HashMap<Integer, View>();
			// One touch listener is shared by all page images.
			touchListener = new ClickReadImageTouchListener(this, ClickReadFragment.this);
		}

		/**
		 * 查找触摸点所在点读区域的题目
		 *
		 * @param v
		 * @param event
		 */
		final Question findTouchedQuestion(View v, MotionEvent event) {
			// The touch is turned into fractions of the view size, e.g. x 300 on a 600-wide image
			// gives 0.5; bounds are inclusive, and with overlapping regions the first question in
			// list order wins.
			float widthPer = event.getX() / v.getWidth();
			float heightPer = event.getY() / v.getHeight();
			// instantiateItem tags each page image with its Topic.
			Topic topic = (Topic) v.getTag();
			if (topic.questions == null) {
				return null;
			}
			for (Question question : topic.questions) {
				if (question.clickReadInfo != null
						&& widthPer >= question.clickReadInfo.getLeft()
						&& widthPer <= question.clickReadInfo.getRight()
						&& heightPer >= question.clickReadInfo.getTop()
						&& heightPer <= question.clickReadInfo
										.getBottom()) {
					return question;
				}
			}
			return null;
		}

		/**
		 * Lays the click regions of topic's questions over its page.
		 */
		final void addOverlays(Topic topic) {
			if (topic.questions == null) {
				return;
			}
			for (Question question : topic.questions) {
				// Questions without a click region get no overlay.
				if (question.clickReadInfo != null) {
					addZoomOverlay(topic, question);
				}
			}
		}

		public View getItemView(int position) {
			return itemViews.get(position);
		}

		/**
		 * 通过question找题目是位于第几页，找不到返回-1
		 *
		 * @param question
		 * @return
		 */
		public int indexOfQuestion(Question question) {
			for (int i = 0; i < topics.size(); i++) {
				if (readManager.getHomework().topics.get(i).questions == null)
					continue;
				for (Question q : readManager.getHomework().topics
						.get(i).questions) {
					// Matches by reference, so an equal but different Question object is not
					// found.
					if (q == question)
						return i;
				}
			}
			return -1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d("ViewPager", "destroy Item:" + position);
			container.removeView((View) object);
			// Dropping the entry makes getItemView return null for pages no longer built.
			itemViews.remove(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			ItemHolder itemHolder = null;
			final Topic topic = getTopic(position);

			ViewGroup frameLayout = (ViewGroup) LayoutInflater
					.from(activity).inflate(
							R.layout.item_clickread, null);

			if (viewPager != null) {
				viewPager.setObjectForPosition(frameLayout,
						position);
			}
			container.addView(frameLayout);
			itemViews.put(position, frameLayout);
			itemHolder = new ItemHolder();
			frameLayout.setTag(itemHolder);
			itemHolder.zoomLayout = (ZoomView) frameLayout
					.findViewById(R.id.item_clickread_zoomlayout);
			itemHolder.ratioLayout = (RatioAbsoluteLayout) frameLayout
					.findViewById(R.id.item_clickread_ratiolayout);
			itemHolder.image = (ImageView) frameLayout
					.findViewById(R.id.item_clickread_zoomimage);
			// The page image is the local download of imgUrl, and its size is read from that file.
			String qph = readManager.getDownloadSavePath(topic.imgUrl);
			Point xy = ImageUtils.GetImageFileSize(qph);
			//判断长宽比例，大于屏幕为判断宽，小于判断高
			if(((double)xy.x/(double)xy.y) > ((double)viewPager.getWidth()/(double)viewPager.getHeight())){
				wideImage = true;
				itemHolder.ratioLayout.setRatio(RatioDatumMode.DATUM_WIDTH,
						xy.x, xy.y);
			}else{
				wideImage = false;
				itemHolder.ratioLayout.setRatio(RatioDatumMode.DATUM_HEIGHT,
						xy.x, xy.y);

			}
			ImageLoader.getInstance().displayImage(
					activity,
					qph,
					itemHolder.image);
			itemHolder.image
					.setOnTouchListener(touchListener);
			itemHolder.image.setTag(topic);
			// 显示图片
			itemHolder.image.setVisibility(View.VISIBLE);
			// ClickReadItemRunnable receives this page's topic 200 ms after the page is built.
			new Handler().postDelayed(new ClickReadItemRunnable(this, topic), 200);
			return frameLayout;
		}

		final void startFirstTopic() {
			// Runs only once; if topic 0 has questions, a ClickReadQuestionEvent is posted for the
			// manager's current question, otherwise topic 0 is made current.
			if (firstRun) {
				firstRun = false;
				if (readManager
						.getTopic(0) != null) {
					if (readManager
							.getTopic(0).questions != null && readManager
							.getTopic(0).questions.size() > 0) {
						Question question = readManager
								.getCurrentQuestion();
						EventManager
								.GetInstance()
								.post(new ClickReadQuestionEvent()
										.setQuestion(question));
					} else {
						readManager
								.gotoTopic(0, true);
					}
				}
			}
		}

		private class ItemHolder {
			public ZoomView zoomLayout;
			public RatioAbsoluteLayout ratioLayout;
			public ImageView image;
		}
	}

	public void setOverlayBackground(Question question, int resID) {
		// Does nothing when the question's overlay has not been created yet.
		ImageView imageView = imageViews.get(question.id);
		if(imageView != null){
			imageView.setBackgroundResource(resID);
		}
	}

	public void nextPage() {
		// Moves one page forward with animation.
		viewPager.setCurrentItem(viewPager.getCurrentItem()
				+ 1, true);
	}
	public void setSkipAutoPlay(boolean skipAutoPlay) {
		this.skipAutoPlay = skipAutoPlay;
	}



}
