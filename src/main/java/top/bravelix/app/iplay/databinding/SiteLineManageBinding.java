/*
 * Binds a form for adding lines: server and remark inputs with their labels, an add button and a
 * ConstraintLayout list container. inflate builds the form from R.layout.site_line_manage and
 * passes the root to bind. bind resolves six ids in order and either returns a complete binding or
 * throws, naming the first id not found.
 */
package top.bravelix.app.iplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import top.bravelix.app.iplay.R;
import top.bravelix.app.iplay.view.infra.EditText;
import top.bravelix.app.iplay.view.infra.TextView;

public final class SiteLineManageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The platform android.widget.Button, unlike the app's own Button used in other bindings; the
   * view under add_line_button must be an instance of it.
   */
  @NonNull
  public final Button addLineButton;

  /**
   * Typed as ConstraintLayout, so only a view of that class under list_container passes the
   * assignment in bind.
   */
  @NonNull
  public final ConstraintLayout listContainer;

  /**
   * remarkInput and serverInput share the app's EditText type; swapping their ids in the layout
   * would not be caught here.
   */
  @NonNull
  public final EditText remarkInput;

  @NonNull
  public final TextView remarkLabel;

  @NonNull
  public final EditText serverInput;

  @NonNull
  public final TextView serverLabel;

  /**
   * Private, so instances come only from bind, which guarantees every argument is non-null.
   */
  private SiteLineManageBinding(@NonNull ConstraintLayout rootView, @NonNull Button addLineButton,
      @NonNull ConstraintLayout listContainer, @NonNull EditText remarkInput,
      @NonNull TextView remarkLabel, @NonNull EditText serverInput,
      @NonNull TextView serverLabel) {
    this.rootView = rootView;
    this.addLineButton = addLineButton;
    this.listContainer = listContainer;
    this.remarkInput = remarkInput;
    this.remarkLabel = remarkLabel;
    this.serverInput = serverInput;
    this.serverLabel = serverLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root cast in bind.
    return rootView;
  }

  @NonNull
  public static SiteLineManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full overload with no parent and no attach, so the root is not added to any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiteLineManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params; the returned view is the form root, not the
    // parent.
    View root = inflater.inflate(R.layout.site_line_manage, parent, false);
    // A true flag requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiteLineManageBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // add_line_button is checked first; any later missing id is reported only once the ones
      // before it have been found.
      id = R.id.add_line_button;
      Button addLineButton = ViewBindings.findChildViewById(rootView, id);
      if (addLineButton == null) {
        break missingId;
      }

      id = R.id.list_container;
      ConstraintLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.remark_input;
      EditText remarkInput = ViewBindings.findChildViewById(rootView, id);
      if (remarkInput == null) {
        break missingId;
      }

      id = R.id.remark_label;
      TextView remarkLabel = ViewBindings.findChildViewById(rootView, id);
      if (remarkLabel == null) {
        break missingId;
      }

      id = R.id.server_input;
      EditText serverInput = ViewBindings.findChildViewById(rootView, id);
      if (serverInput == null) {
        break missingId;
      }

      id = R.id.server_label;
      TextView serverLabel = ViewBindings.findChildViewById(rootView, id);
      if (serverLabel == null) {
        break missingId;
      }

      // Built only when all six lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new SiteLineManageBinding((ConstraintLayout) rootView, addLineButton, listContainer,
          remarkInput, remarkLabel, serverInput, serverLabel);
    }
    // Produces the message from the last id tried before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
