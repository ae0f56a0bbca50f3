package com.peldaro.campusheadlines.bean;

/**
 * Carries only an int result, with no other fields.
 */
public class InfoVoteFeedback {
    public int result;
}
