/*
 * Builds the view tree for a full-screen opening (splash) ad inside a caller-supplied
 * RelativeLayout, choosing among a picture, a mixed picture-and-text banner or an embedded web
 * container as the main area, with an optional bottom image, title strip, description block and
 * corner images. bindData must run first: it stores the ad data, the tracker and the touch
 * listener that buildAdView and its helpers read. buildAdView then sets the main-area size from
 * the layoutType and the placement from drawablePosition. Children are given fixed numeric ids,
 * and later steps such as addImageOverlay find views and anchor layout rules by those ids. The
 * context given to the constructor is cast to Activity when reading density, so it must be an
 * Activity.
 */
package com.jalnotra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdInfo;
import com.jalnotra.obj.AdTracker;
import com.jalnotra.util.DisplayUtil;
import com.jalnotra.web.AdWebContainer;
import com.jalnotra.web.callback.AdCallback;
import com.jalnotra.web.callback.AdEventListener;
import com.zalrelor.youlansdk.utils.Utils;

import java.io.InputStream;

/**
 * SDK开屏广告布局
 */
public final class SpreadAdView extends RelativeLayout {
	/**
	 * Main picture view. It is recreated on every buildAdView call, and it gets the touch listener
	 * only when the ad has a non-empty click URL.
	 */
	private ImageView imageMain = null;
	/**
	 * Bottom picture view, placed in the lower strip whose height is a quarter of the screen width
	 * when a bottom image is used.
	 */
	private ImageView imageSub = null;
	/**
	 * Icon view of the banner layout, recreated on each buildBannerLayout call and given id 70010.
	 */
	private ImageView imageIcon = null;
	private TextView titleView = null;
	private TextView descView = null;
	/**
	 * Holds 2.0 only until the constructor replaces it with the device density. addImageOverlay
	 * uses it to choose how much to scale corner images.
	 */
	private double density = 2.0;
	/**
	 * Ad data set by bindData. buildBannerLayout dereferences it without a null check, so bindData
	 * must come before any build that uses layoutType 2.
	 */
	private AdInfo adsBean = null;
	/**
	 * Receives the banner's pixel width and height from buildBannerLayout, so it must be bound
	 * before a layoutType 2 build.
	 */
	private AdTracker adTracker = null;
	/**
	 * Listener shared by the banner, its button, the title strip and the main image, so all of
	 * them feed the same click handling.
	 */
	private OnTouchListener touchListener;

	public SpreadAdView(Context context) {
		super(context);
		// Reads the density once at construction, so a later density change is not seen by
		// addImageOverlay.
		density = DisplayUtil.getDensity(getContext());
	}

	/**
	 * 营销形式图文混编(高=宽*5/6)
	 */
	private LinearLayout buildBannerLayout() {
		// attrs[0] is used as the width throughout. Every size below is a fraction of it, so the
		// banner scales with the screen and not with density.
		int[] attrs = DisplayUtil.getScreenSize(getContext(), true);
		LinearLayout layout = new LinearLayout(getContext());
		RelativeLayout mixedTopLayout = new RelativeLayout(getContext());
		LinearLayout mixedMidLayout = new LinearLayout(getContext());
		LinearLayout mixedMidTextLayout = new LinearLayout(getContext());
		RelativeLayout mixedBottomLayout = new RelativeLayout(getContext());
		TextView mixedDescText = new TextView(getContext());
		Button mixedTextBtn = new Button(getContext());
		imageIcon = new ImageView(getContext());
		TextView mixedTitle = new TextView(getContext());
		TextView mixedSubTitle = new TextView(getContext());

		// Outer banner size: width by 5/6 of width. For a width of 1080 that is 1080 by 900, and
		// those numbers are also reported to adTracker.
		LinearLayout.LayoutParams mixedTopLayoutParams = new LinearLayout.LayoutParams(
				attrs[0], attrs[0] * 5 / 6);// 图文混编高度为宽度的5/6
		// Coloured top strip height is width*140/600, for example 252 for 1080.
		LinearLayout.LayoutParams mixedImageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, attrs[0] * 140 / 600);
		// The division runs before the multiply, so the result is truncated first: 1080/10*9 =
		// 972, while 1085 also gives 108*9 = 972.
		RelativeLayout.LayoutParams mixedTopInnerLayoutParams = new RelativeLayout.LayoutParams(
				attrs[0] / 10 * 9, LinearLayout.LayoutParams.FILL_PARENT);
		mixedTopInnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout.LayoutParams mixedIconParams = new LinearLayout.LayoutParams(
				attrs[0] / 8, attrs[0] / 8);
		// Text column width is two thirds of the width minus a twentieth: for 1080 that is 720-54
		// = 666, next to a 135-pixel icon.
		LinearLayout.LayoutParams mixedMidLayoutParams = new LinearLayout.LayoutParams(
				attrs[0] / 3 * 2 - attrs[0] / 20,
				LinearLayout.LayoutParams.FILL_PARENT);
		mixedMidLayoutParams.leftMargin = attrs[0] / 36;
		LinearLayout.LayoutParams mixedMidTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams mixedSubTitleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams mixedBottomInnerLayoutParams = new LinearLayout.LayoutParams(
				attrs[0] / 10 * 9, LinearLayout.LayoutParams.FILL_PARENT);
		mixedBottomInnerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Description height is what remains of the 5/6 banner after the top strip, a width/12
		// band and width/15. For 1080 that is 900-252-90-72 = 486.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, attrs[0] * 5 / 6
						- attrs[0] * 140 / 600 - attrs[0] / 12 - attrs[0] / 15);
		// Button is 2/5 of the width by 1/9, for example 432 by 120. It sits bottom-centred,
		// width/15 (72) above the bottom edge.
		RelativeLayout.LayoutParams mixedBottomButtonParams = new RelativeLayout.LayoutParams(
				attrs[0] / 5 * 2, attrs[0] / 9);
		mixedBottomButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mixedBottomButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mixedBottomButtonParams.bottomMargin = attrs[0] / 15;

		// Fixed ids let the button and layout be found by id elsewhere. imageIcon's id is set
		// below.
		layout.setId(20001);
		mixedTextBtn.setId(20005);
		// The button receives the same listener as the whole banner, so a press on it is handled
		// like a press on the ad.
		mixedTextBtn.setOnTouchListener(this.touchListener);
		layout.setOrientation(LinearLayout.VERTICAL);
		mixedMidLayout.setOrientation(LinearLayout.HORIZONTAL);
		mixedMidTextLayout.setOrientation(LinearLayout.VERTICAL);
		mixedMidTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		mixedMidLayout.setGravity(Gravity.CENTER_VERTICAL);
		imageIcon.setId(70010);
		mixedMidTextLayout.addView(mixedTitle, mixedSubTitleParams);
		// The subtitle view is attached only when a non-empty subtitle exists, so the title is the
		// only row when there is none. The same test gates its text below.
		if (adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0)
			mixedMidTextLayout.addView(mixedSubTitle, mixedMidTextParams);
		mixedMidLayout.addView(imageIcon, mixedIconParams);
		mixedMidLayout.addView(mixedMidTextLayout, mixedMidLayoutParams);
		mixedTopLayout.addView(mixedMidLayout, mixedTopInnerLayoutParams);

		mixedBottomLayout.addView(mixedDescText, textParams);
		mixedBottomLayout.addView(mixedTextBtn, mixedBottomButtonParams);
		layout.addView(mixedTopLayout, mixedImageParams);
		layout.addView(mixedBottomLayout, mixedBottomInnerLayoutParams);
		// The banner carries its own LayoutParams, so buildAdView can add it without passing any
		// and still get the 5/6 height.
		layout.setLayoutParams(mixedTopLayoutParams);
		// 填充数据源
		InputStream background = getClass().getResourceAsStream("/assets/mixed_bg.jpg");
		// Decodes the bundled background from the class resources and closes the stream right
		// after building the drawable.
		mixedTopLayout.setBackgroundDrawable(new BitmapDrawable(background));
		Utils.closeStream(background);
		// Text sizes come in three tiers: exactly 1.5 gets the middle set, above 1.5 the largest
		// set, and everything below 1.5 the smallest. A density of 1.33 falls in the smallest
		// tier.
		double activityDensity = DisplayUtil.getActivityDensity((Activity) getContext());
		if (activityDensity == 1.5) {
			mixedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mixedSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			mixedDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			mixedTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (activityDensity > 1.5) {
			mixedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			mixedSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mixedDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mixedTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else {
			mixedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			mixedSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			mixedDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			mixedTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		// Title and subtitle are kept to one line each and cut with an ellipsis, so long text
		// cannot push the banner taller.
		mixedTitle.setMaxLines(1);
		mixedSubTitle.setMaxLines(1);
		mixedTitle.setEllipsize(TruncateAt.END);
		mixedSubTitle.setEllipsize(TruncateAt.END);
		mixedDescText.setGravity(Gravity.CENTER_VERTICAL);
		mixedTitle.setTextColor(Color.WHITE);
		mixedSubTitle.setTextColor(Color.WHITE);
		mixedTextBtn.setTextColor(Color.WHITE);
		mixedDescText.setTextColor(Color.parseColor("#333333"));
		layout.setBackgroundColor(Color.parseColor("#F2F2F2"));
		mixedTitle.setText(adsBean.getTitle());
		if (adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0)
			mixedSubTitle.setText(adsBean.getSubTitle());
		mixedDescText.setText(adsBean.getDescription());

		// Button label follows the action type: 1 gives "view details", 2 gives "download now",
		// and any other value, including 0, gives "learn more".
		switch (adsBean.getActionType()) {
		case 1:
			mixedTextBtn.setText("查看详情");
			break;
		case 2:
			mixedTextBtn.setText("立即下载");
			break;
		default:
			mixedTextBtn.setText("了解更多");
			break;
		}
		mixedTextBtn.setBackgroundDrawable(DisplayUtil.createButtonDrawable(getContext(),
				"#1E88E5"));
		// The tracker is given the outer banner size, not the size the views take after layout.
		adTracker.setAdWidth(mixedTopLayoutParams.width);
		adTracker.setAdHeight(mixedTopLayoutParams.height);
		layout.setOnTouchListener(touchListener);
		return layout;
	}

	/**
	 * 在id为70003的布局中添加一张角标图片，position为0时靠左，否则靠右
	 */
	private void addImageOverlay(ViewGroup container, int position, int layoutType,
			String imageUrl) {
		try {
			BitmapDrawable b = null;
			// Paths starting with /assets are read as class resources. Any other string is handed
			// to BitmapDrawable as a file path.
			if (imageUrl.startsWith("/assets")) {
				InputStream in = getClass().getResourceAsStream(imageUrl);
				b = new BitmapDrawable(in);
				Utils.closeStream(in);
			} else {
				b = new BitmapDrawable(imageUrl);
			}
			RelativeLayout.LayoutParams lp;
			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundDrawable(b);
			// Scale by density: below 2 the bitmap size is doubled, from 2 up to (not including) 3
			// it is used as is, exactly 3 multiplies by 2.5, and above 3 by 3.5. A 20x20 bitmap at
			// density 1.5 becomes 40x40.
			if (density < 2.0) {
				lp = new RelativeLayout.LayoutParams(
						b.getBitmap().getWidth() * 2,
						b.getBitmap().getHeight() * 2);
			} else if (density < 3) {
				lp = new RelativeLayout.LayoutParams(b.getBitmap().getWidth(),
						b.getBitmap().getHeight());
			} else if (density == 3) {
				lp = new RelativeLayout.LayoutParams(
						(int) (b.getBitmap().getWidth() * 2.5),
						(int) (b.getBitmap().getHeight() * 2.5));
			} else if (density > 3) {
				lp = new RelativeLayout.LayoutParams(
						(int) (b.getBitmap().getWidth() * 3.5),
						(int) (b.getBitmap().getHeight() * 3.5));
			} else {
				lp = new RelativeLayout.LayoutParams(
						(int) (b.getBitmap().getWidth() * 4.5),
						(int) (b.getBitmap().getHeight() * 4.5));
			}
			// The overlay goes into the view with id 70003 (parenetLayout), searched among
			// container's descendants. When the drawablePosition branch never added that view,
			// nothing is added.
			RelativeLayout upperLayout = container.findViewById(70003);
			if (upperLayout != null) {
				// For layoutType 2 the bottom is aligned to id 70003; otherwise it is aligned to
				// the main image id 70001, so the corner image sits on the main picture's bottom
				// edge.
				if (layoutType == 2)
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, 70003);
				else
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);

				if (position == 0) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				upperLayout.addView(imageView, lp);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 根据配置信息组织一个开屏广告
	 */
	public final ViewGroup buildAdView(RelativeLayout aInnerContainer,
			Context context, int drawablePosition, int drawableWidth,
			int drawableHeight, int drawableDesc, boolean hasBottomImage,
			int layoutType, String drawableRight, String drawableLeft,
			AdCallback adCallback, AdEventListener adEventListener) {
		// Clears the container first, so calling this again rebuilds from scratch and does not
		// stack old views.
		int[] attrs = DisplayUtil.getScreenSize(context, true);
		aInnerContainer.removeAllViews();
		context.getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE);

		// The fields are replaced on each call, so only the views from the latest build stay
		// referenced.
		imageMain = new ImageView(context);// 主图
		AdWebContainer webView = new AdWebContainer(context, adCallback, adEventListener, true);// 广告内嵌浏览器
		WebView innerWebView = webView.getWebView();
		imageSub = new ImageView(context);// 底图
		titleView = new TextView(context);// 文字标题
		descView = new TextView(context);// 描述标题
		ImageView titleImage = new ImageView(context);// logo图标
		RelativeLayout childLayout = new RelativeLayout(context);// 下层layout
		RelativeLayout parenetLayout = new RelativeLayout(context);// 上层layout
		RelativeLayout childLayoutContent = new RelativeLayout(context);// 描述layout
		LinearLayout lb = new LinearLayout(context);// 文字标题图标layout
		InputStream icon = getClass().getResourceAsStream("/assets/icon_web.png");
		titleImage.setImageDrawable(new BitmapDrawable(icon));
		Utils.closeStream(icon);
		titleImage.setPadding(attrs[0] / 48, attrs[0] / 48, attrs[0] / 48,
				attrs[0] / 48);
		imageMain.setScaleType(ScaleType.MATRIX);
		lb.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
		// The title strip starts invisible. Nothing shown here makes it visible, so its visibility
		// must be changed from elsewhere.
		lb.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lpDesc = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The main image size comes from the caller and is used only in the picture branches of
		// drawablePosition 1 to 4.
		RelativeLayout.LayoutParams lpBigImg = new RelativeLayout.LayoutParams(
				drawableWidth, drawableHeight);
		int statusBarHeight = DisplayUtil.getStatusBarHeight(context);
		lpDesc.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpDesc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpDesc.topMargin = statusBarHeight;
		descView.setPadding(attrs[0] / 48, attrs[0] / 48, attrs[0] / 48,
				attrs[0] / 48);
		lpDesc.rightMargin = attrs[0] / 48;
		lpDesc.topMargin = attrs[0] / 48;
		int secondRelLayoutHeight = 0;
		// Bottom strip height is width/4 when a bottom image is used and the position is not -3
		// (for example 270 at 1080). In all other cases it is 0.
		if (hasBottomImage && drawablePosition != -3)// 双图情况下，底图高度为宽的四分之一
			secondRelLayoutHeight = attrs[0] / 4;

		RelativeLayout.LayoutParams lpTitle;
		RelativeLayout.LayoutParams secondRelLayoutHeightParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, secondRelLayoutHeight);
		RelativeLayout.LayoutParams parenetLayoutHeightParams;
		// The main-area size depends on layoutType: 2 fills the container, 4 uses the full width,
		// and other values fill the width. For 4 and others the height is attrs[1] minus the
		// bottom strip and the status bar, for example 1920-270-63 = 1587.
		switch (layoutType) {
		case 2:// 图文混编
			// The banner layout shows no title strip, so its title height is 0.
			lpTitle = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 0);
			parenetLayoutHeightParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			break;
		case 4:// 内嵌浏览器
			lpTitle = new RelativeLayout.LayoutParams(drawableWidth,
					attrs[0] / 4);
			parenetLayoutHeightParams = new RelativeLayout.LayoutParams(
					attrs[0], attrs[1] - secondRelLayoutHeight - statusBarHeight);
			break;
		default:// 图片
			lpTitle = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, attrs[0] / 4);
			parenetLayoutHeightParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, attrs[1]
							- secondRelLayoutHeight - statusBarHeight);
			break;
		}
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1f);
		titleTextParams.leftMargin = attrs[0] / 24;
		LinearLayout.LayoutParams titleImageParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 5f);
		lb.addView(titleView, titleTextParams);
		lb.addView(titleImage, titleImageParams);
		// Ids are set before any rule refers to them. ABOVE uses childLayout.getId(), and
		// ALIGN_BOTTOM and BELOW use 70001.
		parenetLayout.setId(70003);
		childLayout.setId(70004);
		lb.setId(70006);
		webView.setId(20007);
		innerWebView.setId(70007);
		imageMain.setId(70001);
		imageSub.setId(70002);
		titleView.setId(70005);
		descView.setId(70008);
		childLayoutContent.setId(70009);
		aInnerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setMaxLines(2);
		imageSub.setScaleType(ScaleType.CENTER_CROP);

		aInnerContainer.setLayoutParams(infoLayoutParams);
		childLayout.setGravity(Gravity.CENTER);
		descView.setGravity(Gravity.CENTER);
		// Density is read from getContext(), while the new views are built from the context
		// argument. Description text is 17sp at 3 or more, 12sp below 2, and 14sp between.
		double activityDensity = DisplayUtil.getActivityDensity((Activity) getContext());
		if (activityDensity >= 3) {
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		} else if (activityDensity < 2) {
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		} else {
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		}
		descView.setTextColor(Color.WHITE);

		/***************** 开屏页面布局 *******************/
		switch (drawablePosition) {
		case -3:// 无底图
			parenetLayoutHeightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (layoutType) {
			case 2:
				parenetLayout.addView(buildBannerLayout());
				break;
			case 4:
				// The same params object is passed to webView here and to parenetLayout below, so
				// the CENTER_HORIZONTAL rule added after this call is held by both.
				parenetLayout.addView(webView, parenetLayoutHeightParams);
				parenetLayoutHeightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				// Index -1 appends imageMain at the end without explicit params. For -3 the title
				// strip is a direct child of the container, aligned to its bottom.
				parenetLayout.addView(imageMain, -1);
				break;
			}
			aInnerContainer.addView(parenetLayout, parenetLayoutHeightParams);
			if (layoutType != 2 && layoutType != 4)
				aInnerContainer.addView(lb, lpTitle);
			break;

		case -2:
		case -1:
			parenetLayoutHeightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			secondRelLayoutHeightParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// With a bottom image the title strip sits just above the bottom strip (id 70004);
			// without one it sits on the container's bottom edge.
			if (hasBottomImage)
				lpTitle.addRule(RelativeLayout.ABOVE, childLayout.getId());
			else
				lpTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (layoutType) {
			case 2:
				parenetLayout.addView(buildBannerLayout());
				break;
			case 4:
				parenetLayout.addView(webView, parenetLayoutHeightParams);
				parenetLayoutHeightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				parenetLayout.addView(imageMain);
				break;
			}
			childLayout.addView(imageSub);
			aInnerContainer.addView(parenetLayout, parenetLayoutHeightParams);
			if (layoutType != 2 && layoutType != 4)
				aInnerContainer.addView(lb, lpTitle);
			aInnerContainer.addView(childLayout, secondRelLayoutHeightParams);
			break;

		case 1:// 主图居上
			parenetLayoutHeightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			secondRelLayoutHeightParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (layoutType) {
			case 2:
				parenetLayout.addView(buildBannerLayout());
				break;
			case 4:
				parenetLayout.addView(webView, parenetLayoutHeightParams);
				parenetLayoutHeightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				// In the picture case the title strip is inside parenetLayout, and its bottom is
				// aligned to the main image's bottom, so it overlays the lower part of the image.
				lpTitle.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				lpBigImg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parenetLayout.addView(imageMain, lpBigImg);
				parenetLayout.addView(lb, lpTitle);
				break;
			}
			childLayout.addView(imageSub);
			aInnerContainer.addView(parenetLayout, parenetLayoutHeightParams);
			aInnerContainer.addView(childLayout, secondRelLayoutHeightParams);
			break;

		case 2:// 主图居中
			parenetLayoutHeightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			secondRelLayoutHeightParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (layoutType) {
			case 2:
				parenetLayout.addView(buildBannerLayout());
				break;
			case 4:
				parenetLayout.addView(webView, parenetLayoutHeightParams);
				parenetLayoutHeightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				lpTitle.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				lpBigImg.addRule(RelativeLayout.CENTER_IN_PARENT);
				parenetLayout.addView(imageMain, lpBigImg);
				parenetLayout.addView(lb, lpTitle);
				break;
			}
			childLayout.addView(imageSub);
			aInnerContainer.addView(parenetLayout, parenetLayoutHeightParams);
			aInnerContainer.addView(childLayout, secondRelLayoutHeightParams);
			break;

		case 3:// 主图居下
			// With a bottom image the main area is stacked above it. Without one the main area is
			// aligned to the bottom, and the empty bottom strip is not added.
			if (hasBottomImage)
				parenetLayoutHeightParams.addRule(RelativeLayout.ABOVE,
						childLayout.getId());
			else
				parenetLayoutHeightParams
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			secondRelLayoutHeightParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switch (layoutType) {
			case 2:
				parenetLayout.addView(buildBannerLayout());
				break;
			case 4:
				parenetLayout.addView(webView, parenetLayoutHeightParams);
				parenetLayoutHeightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				lpTitle.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				lpBigImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				parenetLayout.addView(imageMain, lpBigImg);
				parenetLayout.addView(lb, lpTitle);
				break;
			}
			childLayout.addView(imageSub);
			aInnerContainer.addView(parenetLayout, parenetLayoutHeightParams);
			if (hasBottomImage)
				aInnerContainer.addView(childLayout, secondRelLayoutHeightParams);
			break;

		case 4:// 主图与底图纵向排列并整体居中
			// Main area and bottom strip are stacked in a vertical LinearLayout, and that stack is
			// centred in the container as one block.
			LinearLayout childLayoutContentVertical = new LinearLayout(context);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			switch (layoutType) {
			case 2:
				parenetLayout.addView(buildBannerLayout());
				break;
			case 4:
				parenetLayout.addView(webView, parenetLayoutHeightParams);
				parenetLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			default:
				// Here the title strip goes below the main image, not over it.
				lpTitle.addRule(RelativeLayout.BELOW, 70001);
				parenetLayout.addView(imageMain, lpBigImg);
				parenetLayout.addView(lb, lpTitle);
				break;
			}
			childLayout.addView(imageSub);
			childLayoutContentVertical.setOrientation(LinearLayout.VERTICAL);
			childLayoutContentVertical.addView(parenetLayout);
			childLayoutContentVertical.addView(childLayout);
			aInnerContainer.addView(childLayoutContentVertical, contentParams);
			break;

		default:
			// Any other position shows only the bottom image, and parenetLayout is not added, so
			// later overlays find no id 70003.
			childLayout.addView(imageSub);
			secondRelLayoutHeightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			aInnerContainer.addView(childLayout, secondRelLayoutHeightParams);
			break;
		}

		/******************---描述位置 后处理-----***************************/
		childLayoutContent.addView(descView, lpDesc);
		// Values 1 and 2 add the container with the description hidden, 3 adds an empty container,
		// and any other value adds nothing.
		switch (drawableDesc) {
		case 1:
			aInnerContainer.addView(childLayoutContent, descParams);
			descView.setVisibility(View.GONE);// 关闭描述
			break;
		case 2:
			aInnerContainer.addView(childLayoutContent, descParams);
			descView.setVisibility(View.GONE);
			break;
		case 3:
			childLayoutContent.removeAllViews();
			aInnerContainer.addView(childLayoutContent, descParams);
			break;
		default:
			break;
		}

		// Corner images are added only after the main layout exists, because addImageOverlay looks
		// up id 70003 inside the container.
		if (!TextUtils.isEmpty(drawableLeft)) {
			addImageOverlay(aInnerContainer, 0, layoutType, drawableLeft);
		}

		if (!TextUtils.isEmpty(drawableRight)) {
			addImageOverlay(aInnerContainer, 1, layoutType, drawableRight);
		}
		// Title strip and main image react to touch only when the ad has a click URL. The banner
		// and its button were given the listener without that check.
		if (adsBean != null && adsBean.getClickUrl() != null
				&& adsBean.getClickUrl().length() > 0) {
			if (lb != null)
				lb.setOnTouchListener(touchListener);
			if (imageMain != null)
				imageMain.setOnTouchListener(touchListener);
		}

		// The same container the caller passed in is returned, now filled.
		return aInnerContainer;
	}

	/**
	 * Must be called before buildAdView. The values are only stored, so a later call affects only
	 * views built after it.
	 */
	public final void bindData(AdInfo adsBean, AdTracker adTracker, OnTouchListener touchListener) {
		this.adsBean = adsBean;
		this.adTracker = adTracker;
		this.touchListener = touchListener;
	}

}
