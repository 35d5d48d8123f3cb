/*
 * Shows a modal with a title, an HTML body and an optional header image, all taken from the
 * arguments bundle that newInstance fills. onCreateView inflates the generic modal layout and
 * binds the two view fields through ButterKnife, which HealthKitModal_ViewBinding carries out.
 * Binding has to come before the header image and content are set, since both fields are null
 * until then. The body is parsed into styled text, with list items turned into bullets by
 * BulletTagHandler, and links in it respond to taps.
 */
package com.gallador.caresnet.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallador.caresnet.R;

import org.xml.sax.XMLReader;

public class HealthKitModal extends BasePBCFragment {
  @Override protected String getScreenName() {
    return null;
  }

  /**
   * Html.fromHtml passes tags it does not render itself to this handler. Only opening li tags add
   * anything: a newline, a space and a bullet. Closing tags and all other tags add nothing.
   */
  private class BulletTagHandler implements Html.TagHandler {
    @Override public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
      if (tag.equals("li") && opening) { output.append("\n" + " \u2022");
      }
    }
  }

  @BindView(R.id.header_image) ImageView mHeaderImage;
  @BindView(R.id.content) TextView mContent;

  @Override
  protected String getTitleText() {
    return getArguments().getString("title");
  }

  /**
   * The keys stored here are read back in getTitleText and onCreateView.
   */
  public static HealthKitModal newInstance(String title, String bodyHtml, int headerImage) {
    HealthKitModal fragment = new HealthKitModal();
    Bundle b = new Bundle();
    b.putString("title", title);
    b.putString("body-html", bodyHtml);
    // The image id is stored only when it is positive. onCreateView checks containsKey, so 0 or a
    // negative id leaves whatever image the layout sets.
    if (headerImage > 0) {
      b.putInt("header-image", headerImage);
    }
    fragment.setArguments(b);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.modal_generic, container, false);
    ButterKnife.bind(this, root);
    root.findViewById(R.id.navigation_bar_container).setVisibility(View.VISIBLE);
    TextView title = (TextView) root.findViewById(R.id.modal_title);
    title.setText(getArguments().getString("title"));
    root.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    if (getArguments().containsKey("header-image")) {
      mHeaderImage.setImageResource(getArguments().getInt("header-image"));
    }
    // The separator flag puts a line break after each list item.
    mContent.setText(Html.fromHtml(getArguments().getString("body-html"), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, null, new BulletTagHandler()));
    // Without LinkMovementMethod, anchors in the parsed body would show as links but not react to
    // taps.
    mContent.setMovementMethod(LinkMovementMethod.getInstance());
    return root;
  }

}
