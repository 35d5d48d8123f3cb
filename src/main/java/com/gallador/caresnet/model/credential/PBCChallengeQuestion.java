/*
 * Holds one security question with its hint, the answer the account expects and the answer the
 * user typed, and makes field-by-field copies of it. It is Serializable, so any field added to it
 * must itself be serializable.
 */
package com.gallador.caresnet.model.credential;

import java.io.Serializable;

public class PBCChallengeQuestion implements Serializable {

    private String mExpectedResponse;
    private String mHint;
    private String mQuestion;
    private String mUserResponse;

    /**
     * Builds a new instance and copies the four fields across by reference; they are immutable
     * Strings, so changing the copy never touches the source. A null source throws
     * NullPointerException at the first getter call.
     */
    public static PBCChallengeQuestion getCopy(PBCChallengeQuestion source) {
        PBCChallengeQuestion pbcChallengeQuestion = new PBCChallengeQuestion();

        pbcChallengeQuestion.setQuestion(source.getQuestion());
        pbcChallengeQuestion.setHint(source.getHint());
        pbcChallengeQuestion.setExpectedResponse(source.getExpectedResponse());
        pbcChallengeQuestion.setUserResponse(source.getUserResponse());

        return pbcChallengeQuestion;
    }

    public String getExpectedResponse() {
        return mExpectedResponse;
    }

    public String getHint() {
        return mHint;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public String getUserResponse() {
        return mUserResponse;
    }

    public void setExpectedResponse(String expectedResponse) {
        this.mExpectedResponse = expectedResponse;
    }

    public void setHint(String hint) {
        this.mHint = hint;
    }

    public void setQuestion(String question) {
        this.mQuestion = question;
    }

    public void setUserResponse(String userResponse) {
        this.mUserResponse = userResponse;
    }
}
