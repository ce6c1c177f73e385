/*
 * A title bar layout that finds its child views by id once inflation finishes, then exposes them
 * through getters and wraps visibility, background and text changes on them. The fields are only
 * set in onFinishInflate, so before that the getters return null. The setters only work on an
 * instance inflated from a layout containing those child ids.
 */
package com.chat.chattools.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.chattools.R;

public class MyTitleRLayout extends RelativeLayout {	
	
	/**
	 * Populated by initWidgets; setMainTitle can replace mainTitle afterwards, which redirects
	 * setMainTitleText and setMainTitleVisibable to the given view.
	 */
	private RelativeLayout rLLayout;
	private RelativeLayout lLLayout;
	private TextView mainTitle;
	private ImageView rImage;
	private ImageView lImage;
	private TextView lText;
	private TextView rText;
	private ProgressBar progressBar;
	
	/**
	 * With this constructor no children exist, so the fields stay null and the set...Visibable,
	 * set...Res and set...Text methods below throw.
	 */
	public MyTitleRLayout(Context context) {
		super(context);
	}

	public MyTitleRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTitleRLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	public TextView getMainTitle() {
		return mainTitle;
	}

	public void setMainTitle(TextView mainTitle) {
		this.mainTitle = mainTitle;
	}

	public ImageView getRImage() {
		return rImage;
	}

	public ImageView getLImage() {
		return lImage;
	}


	public RelativeLayout getRLLayout() {
		return rLLayout;
	}


	public RelativeLayout getLLLayout() {
		return lLLayout;
	}

	public TextView getlText() {
		return lText;
	}
	public TextView getrText() {
		return rText;
	}
	
	/**
	 * Runs after the children declared in XML are attached, the earliest point where findViewById
	 * can find them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initWidgets();
	}


	/**
	 * Each lookup searches this layout's descendants; a missing id leaves its field null, and the
	 * matching setter then throws NullPointerException.
	 */
	private void initWidgets() {
		rLLayout = (RelativeLayout) findViewById(R.id.view_title_rLlayout);
		lLLayout = (RelativeLayout) findViewById(R.id.view_title_lLlayout);
		mainTitle = (TextView) findViewById(R.id.view_title_text_maintitle);
		rImage = (ImageView) findViewById(R.id.view_title_rImage);
		lImage = (ImageView) findViewById(R.id.view_title_lImage);
		lText = (TextView) findViewById(R.id.view_title_lText);
		rText = (TextView) findViewById(R.id.view_title_rText);
		progressBar = (ProgressBar) findViewById(R.id.view_title_progressBar);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE; the same
	 * applies to the other Visibable methods.
	 */
	public void setRLLayoutVisibable(int value)
	{
		rLLayout.setVisibility(value);
	}
	
	public void setLLLayoutVisibable(int value)
	{
		lLLayout.setVisibility(value);
	}
	
	public void setMainTitleVisibable(int value)
	{
		mainTitle.setVisibility(value);
	}
	
	public void setRImageVisibable(int value)
	{
		rImage.setVisibility(value);
	}
	
	public void setLImageVisibable(int value)
	{
		lImage.setVisibility(value);
	}
	
	public void setLTextVisibable(int value)
	{
		lText.setVisibility(value);
	}
	public void setRTextVisibable(int value)
	{
		rText.setVisibility(value);
	}
	public void setProgressBarVisibable(int value)
	{
		progressBar.setVisibility(value);
	}
	/**
	 * Sets the background, not the image source, so any src the ImageView has stays drawn on top
	 * of it.
	 */
	public void setRImageRes(int resid)
	{
		rImage.setBackgroundResource(resid);
	}
	
	public void setLImageRes(int resid)
	{
		lImage.setBackgroundResource(resid);
	}
	
	/**
	 * Makes the left text visible first when it is hidden or gone, so setting text alone is enough
	 * to show it; setRTextText and setMainTitleText do the same.
	 */
	public void setLTextText(String value)
	{
		if(lText.getVisibility() != View.VISIBLE)
		{
			setLTextVisibable(View.VISIBLE);
		}
		lText.setText(value);
	}
	
	public void setRTextText(String value)
	{
		if(rText.getVisibility() != View.VISIBLE)
		{
			setRTextVisibable(View.VISIBLE);
		}
		rText.setText(value);
	}
	
	
	public void setMainTitleText(String value)
	{
		if(mainTitle.getVisibility() != View.VISIBLE)
		{
			setMainTitleVisibable(View.VISIBLE);
		}
		mainTitle.setText(value);
	}
	
}
