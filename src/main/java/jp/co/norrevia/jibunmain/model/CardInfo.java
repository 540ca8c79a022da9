package jp.co.norrevia.jibunmain.model;

/**
 * The name TimelineTask builds the timeline bundle under; the same holder as TimelineBundle.
 */
public class CardInfo extends TimelineBundle {
}
