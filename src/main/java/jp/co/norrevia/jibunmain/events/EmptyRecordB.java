package jp.co.norrevia.jibunmain.events;

/**
 * イベントデータ（空）
 */
public class EmptyRecordB {}
