package com.hl.robot.data;

/**
 * Plain holder of size figures for one device; no method relates any field to another.
 */
public class FileLimitSize {
	
	/**
	 * Identifies the device these figures belong to.
	 */
	private String device_sid; 
	/**
	 * All sizes are long, so values past the int range fit; an unset one reads as 0.
	 */
	private long all_size; 
	private long odd_size;
	/**
	 * Each category comes as a std_ field next to a plain one; the pairs are english, poetry,
	 * song, story and music.
	 */
	private long std_english_size; 
	/**
	 * Nothing here checks this field against its std_ partner or against all_size; any such rule
	 * is left to callers.
	 */
	private long english_size;
	private long std_poetry_size; 
	private long poetry_size;
	private long std_song_size; 
	private long song_size;
	private long std_story_size; 
	private long story_size;
	private long std_music_size; 
	private long music_size;
	
	/**
	 * @return the device_sid
	 */
	public String getDevice_sid() {
		return device_sid;
	}
	/**
	 * @param device_sid the device_sid to set
	 */
	public void setDevice_sid(String device_sid) {
		this.device_sid = device_sid;
	}
	/**
	 * @return the all_size
	 */
	public long getAll_size() {
		return all_size;
	}
	/**
	 * @param all_size the all_size to set
	 */
	public void setAll_size(long all_size) {
		this.all_size = all_size;
	}
	/**
	 * @return the odd_size
	 */
	public long getOdd_size() {
		return odd_size;
	}
	/**
	 * @param odd_size the odd_size to set
	 */
	public void setOdd_size(long odd_size) {
		this.odd_size = odd_size;
	}
	/**
	 * @return the std_english_size
	 */
	public long getStd_english_size() {
		return std_english_size;
	}
	/**
	 * @param std_english_size the std_english_size to set
	 */
	public void setStd_english_size(long std_english_size) {
		this.std_english_size = std_english_size;
	}
	/**
	 * @return the english_size
	 */
	public long getEnglish_size() {
		return english_size;
	}
	/**
	 * @param english_size the english_size to set
	 */
	public void setEnglish_size(long english_size) {
		this.english_size = english_size;
	}
	/**
	 * @return the std_poetry_size
	 */
	public long getStd_poetry_size() {
		return std_poetry_size;
	}
	/**
	 * @param std_poetry_size the std_poetry_size to set
	 */
	public void setStd_poetry_size(long std_poetry_size) {
		this.std_poetry_size = std_poetry_size;
	}
	/**
	 * @return the poetry_size
	 */
	public long getPoetry_size() {
		return poetry_size;
	}
	/**
	 * @param poetry_size the poetry_size to set
	 */
	public void setPoetry_size(long poetry_size) {
		this.poetry_size = poetry_size;
	}
	/**
	 * @return the std_song_size
	 */
	public long getStd_song_size() {
		return std_song_size;
	}
	/**
	 * @param std_song_size the std_song_size to set
	 */
	public void setStd_song_size(long std_song_size) {
		this.std_song_size = std_song_size;
	}
	/**
	 * @return the song_size
	 */
	public long getSong_size() {
		return song_size;
	}
	/**
	 * @param song_size the song_size to set
	 */
	public void setSong_size(long song_size) {
		this.song_size = song_size;
	}
	/**
	 * @return the std_story_size
	 */
	public long getStd_story_size() {
		return std_story_size;
	}
	/**
	 * @param std_story_size the std_story_size to set
	 */
	public void setStd_story_size(long std_story_size) {
		this.std_story_size = std_story_size;
	}
	/**
	 * @return the story_size
	 */
	public long getStory_size() {
		return story_size;
	}
	/**
	 * @param story_size the story_size to set
	 */
	public void setStory_size(long story_size) {
		this.story_size = story_size;
	}
	/**
	 * @return the std_music_size
	 */
	public long getStd_music_size() {
		return std_music_size;
	}
	/**
	 * @param std_music_size the std_music_size to set
	 */
	public void setStd_music_size(long std_music_size) {
		this.std_music_size = std_music_size;
	}
	/**
	 * @return the music_size
	 */
	public long getMusic_size() {
		return music_size;
	}
	/**
	 * @param music_size the music_size to set
	 */
	public void setMusic_size(long music_size) {
		this.music_size = music_size;
	}
	

	
}
