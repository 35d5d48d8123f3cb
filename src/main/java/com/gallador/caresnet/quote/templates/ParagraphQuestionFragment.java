/*
 * Shows a paragraph question that collects no answer, with a banner image added on large screens.
 * The banner's drawable is looked up at runtime from the question's banner image name.
 * getAnswerValue returns null, which matches the Void answer type.
 */
package com.gallador.caresnet.quote.templates;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.R;
import com.gallador.caresnet.quote.QuestionAnswerListener;
import com.gallador.caresnet.quote.model.ParagraphQuestion;
import com.gallador.caresnet.util.AppUtils;

/**
 * Displays a paragraph question template with an optional banner image.
 */
public class ParagraphQuestionFragment<L extends QuestionAnswerListener> extends QuestionFragment<ParagraphQuestion, Void, L> {

    public static ParagraphQuestionFragment newInstance(String questionKey, ParagraphQuestion question, Class<? extends QuestionAnswerListener> listenerClass) {
        ParagraphQuestionFragment<? extends QuestionAnswerListener> frag = new ParagraphQuestionFragment<>();
        Bundle args = new Bundle();
        frag.putQuestionKey(args, questionKey);
        frag.putQuestion(args, question);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question2_paragraph;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.content_title;
    }

    @Override
    protected int getSubtitleViewId() {
        return R.id.content_subtitle;
    }

    @Override
    protected int getButtonId() {
        return R.id.question_next_button;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = super.onCreateView(inflater, container, bundle);
        if ( v != null ) {
            // The banner is handled only when AppUtils.isLargeScreen is true. On other screens the
            // image view keeps its layout state.
            if ( AppUtils.isLargeScreen(getActivity()) ) {
                ImageView myImage = (ImageView) v.findViewById(R.id.template2_image_view);
                // Visibility is only ever turned on here; a null or empty name leaves whatever
                // visibility the layout set.
                if (!TextUtils.isEmpty(getQuestion().getBannerImageName())) {
                    myImage.setVisibility(View.VISIBLE);
                }
                // A null name gives id 0, and getIdentifier also returns 0 when no drawable has
                // that name. setImageResource(0) then leaves the view with no image; an empty name
                // takes the lookup path and also ends at 0.
                int bannerImageId = getQuestion().getBannerImageName() == null ? 0
                        : getResources().getIdentifier(getQuestion().getBannerImageName(),
                        "drawable", getActivity().getPackageName());
                myImage.setImageResource(bannerImageId);
            }
        }
        return v;
    }

    @Override
    public TypeToken getTypeToken() {
        return new TypeToken<ParagraphQuestion>(){};
    }

    /**
     * A paragraph asks for nothing, so there is no value to return.
     */
    @Override
    protected Void getAnswerValue() {
        return null;
    }
}
