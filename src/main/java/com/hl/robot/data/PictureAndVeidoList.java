package com.hl.robot.data;

import java.util.List;

/**
 * Groups picture and video lists; either list may be null when never set.
 */
public class PictureAndVeidoList {

	private List<PictureDetailInfo> pictureInfoList;
	private List<VedioDetailInfo> vedioInfoList;
	/**
	 * @return the pictureInfoList
	 */
	public List<PictureDetailInfo> getPictureInfoList() {
		return pictureInfoList;
	}
	/**
	 * @param pictureInfoList the pictureInfoList to set
	 */
	public void setPictureInfoList(List<PictureDetailInfo> pictureInfoList) {
		// Keeps the caller's list reference as given.
		this.pictureInfoList = pictureInfoList;
	}
	/**
	 * @return the vedioInfoList
	 */
	public List<VedioDetailInfo> getVedioInfoList() {
		return vedioInfoList;
	}
	/**
	 * @param vedioInfoList the vedioInfoList to set
	 */
	public void setVedioInfoList(List<VedioDetailInfo> vedioInfoList) {
		this.vedioInfoList = vedioInfoList;
	}

}
