/*
 * Carries one score string, never assigned here, read via getScore.
 */
package org.lanvavo.dingwork.rewardpoints.entity;


public class GrowthValue {
	private String score;

	public GrowthValue() {
	}

	public String getScore() {
		return score;
	}

}
