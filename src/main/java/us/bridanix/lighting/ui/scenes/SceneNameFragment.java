/*
 * Shows the scene name field and icon area of the editor and forwards user input to a
 * SceneEditorPresenter made in the constructor. onViewCreated applies a default name and then
 * wires the clear icon, the icon label and the avatar. The name text watcher is added in onStart
 * and removed in onStop. The many setters change text, visibility and backgrounds; each goes
 * through a cached findViewById and skips views it cannot find. showIconPicker opens the icon
 * dialog as a child fragment and passes the caller's callback to it.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.model.SceneWizardPage;
import us.bridanix.lighting.scenewizard.SceneEditorPresenter;
import us.bridanix.lighting.scenewizard.SceneIconPresenter;
import us.bridanix.lighting.ui.widgets.FontIcon;
import us.bridanix.lighting.util.ViewPadding;

public final class SceneNameFragment extends Fragment {
  private final SceneEditorPresenter presenter;
  /**
   * Kept as one instance so removeTextChangedListener can match the watcher that was added.
   */
  private TextWatcher nameTextWatcher;
  /**
   * Maps view ids to views. It is created on first lookup and emptied in onDestroyView.
   */
  private HashMap viewCache;

  /**
   * Attached in onStart and removed in onStop. Removal only matches the exact instance that was added,
   * which is why the watcher is kept in a field.
   */
  private void addTextWatcher() {
    // The watcher is created in setupListeners during onViewCreated, which runs before onStart, so
    // the field is set by the time it is added here.
    final EditText nameEditText = (EditText) findViewById(ViewIds.scene_name_editText);
    if (nameEditText != null) {
      nameEditText.addTextChangedListener(this.nameTextWatcher);
    }
  }

  private void removeTextWatcher() {
    final EditText nameEditText = (EditText) findViewById(ViewIds.scene_name_editText);
    if (nameEditText != null) {
      nameEditText.removeTextChangedListener(this.nameTextWatcher);
    }
  }

  private void setupListeners() {

    // A new watcher is made for each new view. The old one was already removed in onStop, which
    // runs before the view is destroyed.
    this.nameTextWatcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change while started, including setNameText calls, so programmatic text
        // also reaches onNameChanged.
        getPresenter().onNameChanged(s);
      }

      @Override public void afterTextChanged(Editable s) {
      }
    };

    FontIcon clearFontIcon = (FontIcon) findViewById(ViewIds.clearTextFontIcon);
    if (clearFontIcon != null) clearFontIcon.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        SceneNameFragment.this.getPresenter().clearName();
      }
    });

    TextView sceneIconlabelTextView = (TextView) findViewById(ViewIds.scene_icon_label_textView);
    if (sceneIconlabelTextView != null) sceneIconlabelTextView
        .setOnClickListener(new View.OnClickListener() {
          public final void onClick(View view) {
            // Tapping the icon label asks the presenter's page consumer to open the NAME_ICON
            // page.
            SceneNameFragment.this.getPresenter()
                .getPageConsumer()
                .invoke(SceneWizardPage.NAME_ICON);
          }
        });

    ImageView avatarImageView = (ImageView) findViewById(ViewIds.avatarImageView);
    if (avatarImageView != null) avatarImageView.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View v) {
        SceneNameFragment.this.getPresenter().bindActions();
      }
    });
  }

  /**
   * Cleared in onDestroyView so that later lookups go back to the current root view instead of returning
   * views from an earlier one.
   */
  public void clearViews() {
    HashMap viewCache = this.viewCache;
    if (viewCache != null) {
      viewCache.clear();
    }

  }

  public View findViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // A miss also stores the result, even when it is null. Because a stored null reads back as a
    // miss, an id that is not in the layout is searched again on every call.
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      View rootView = this.getView();
      // With no root view, null is returned and nothing is cached.
      if (rootView == null) {
        return null;
      }

      view = rootView.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public final String getName() {
    EditText nameEditText = (EditText) findViewById(ViewIds.scene_name_editText);
    Editable nameEditable;
    String name;
    // Returns null when either the field or its text is missing, not an empty string.
    if (nameEditText != null && (nameEditable = nameEditText.getText()) != null) {
      name = nameEditable.toString();
    } else
      name = null;

    return name;
  }

  public final SceneEditorPresenter getPresenter() {
    return this.presenter;
  }

  @Override public void onStart() {
    super.onStart();
    this.addTextWatcher();
  }

  @Override public void onStop() {
    super.onStop();
    this.removeTextWatcher();
  }

  public final void setFontIconHidden(boolean value) {
    FontIcon clearFontIcon = (FontIcon) findViewById(ViewIds.clearTextFontIcon);
    if (clearFontIcon != null) clearFontIcon.setVisibility((value ? View.GONE : View.VISIBLE));

  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The default name is applied before any listener exists. The text watcher itself is only
    // attached later, in onStart.
    this.presenter.applyDefaultNameIfEmpty();
    this.setupListeners();
  }

  public final void setContentHidden(boolean value) {
    ConstraintLayout contentContainerLayout = (ConstraintLayout) findViewById(
        ViewIds.contentContainer);
    if (contentContainerLayout != null) contentContainerLayout
        .setVisibility((value) ? View.GONE : View.VISIBLE);
  }

  public final void setNameInputHidden(boolean value) {
    EditText nameEditText = (EditText) findViewById(ViewIds.scene_name_editText);
    if (nameEditText != null) {
      nameEditText.setVisibility((value) ? View.GONE : View.VISIBLE);
    }
  }

  public final void setAvatarHidden(boolean value) {
    ImageView avatarImageView = (ImageView) findViewById(ViewIds.avatarImageView);
    if (avatarImageView != null) {
      avatarImageView.setVisibility((value) ? View.GONE : View.VISIBLE);
    }
  }

  public final void setIconBackground(Integer background) {
    if (background != null) {
      int backgroundRes = background.intValue();
      ImageView addImageView = (ImageView) findViewById(ViewIds.addImageView);
      if (addImageView != null) {
        addImageView.setBackgroundResource(backgroundRes);
      }

      ImageView avatarImageView = (ImageView) findViewById(ViewIds.avatarImageView);
      if (avatarImageView != null) {
        avatarImageView.setBackgroundResource(backgroundRes);
      }

    }
  }

  public final void setTitle(String value) {

    TextView addFontIcon = (TextView) findViewById(ViewIds.addFontIcon);
    if (addFontIcon != null) {
      addFontIcon.setText(value);
    }

    TextView sceneTitleTextView = (TextView) findViewById(ViewIds.scene_title_textView);
    if (sceneTitleTextView != null) {
      sceneTitleTextView.setText(value);
    }

    // Only non-empty titles reach the icon label, so a null or empty value keeps whatever
    // setHintText put there.
    if (value != null && value.length() != 0) {
      TextView sceneIconLabelTextView = (TextView) findViewById(ViewIds.scene_icon_label_textView);
      if (sceneIconLabelTextView != null) {
        sceneIconLabelTextView.setText(value);
      }
    }
  }

  public final void setNameText(String name) {

    EditText nameEditText = (EditText) findViewById(ViewIds.scene_name_editText);
    if (nameEditText != null) {
      nameEditText.setText(name);
    }
  }

  public final void setHintText(String hint) {

    TextView sceneIconLabelTextView = (TextView) findViewById(ViewIds.scene_icon_label_textView);
    if (sceneIconLabelTextView != null) {
      sceneIconLabelTextView.setText(hint);
    }
  }

  public final void setSecondaryIconVisible(boolean value) {
    ImageView selectedCircleIcon = (ImageView) findViewById(
        ViewIds.selectedCircleIcon);
    if (selectedCircleIcon != null) {
      selectedCircleIcon.setVisibility(value ? View.VISIBLE : View.GONE);
    }
  }

  public final void setAddIconVisible(boolean value) {
    ImageView addImageView = (ImageView) findViewById(ViewIds.addImageView);
    if (addImageView != null) {
      addImageView.setVisibility(value ? View.VISIBLE : View.GONE);
    }
  }

  public final void setIconLabelVisible(boolean value) {
    TextView sceneIconLabelTextView = (TextView) findViewById(ViewIds.scene_icon_label_textView);
    if (sceneIconLabelTextView != null) {
      sceneIconLabelTextView.setVisibility(value ? View.VISIBLE : View.GONE);
    }
  }

  public final void setDescriptionVisible(boolean value) {
    TextView descriptionTextView = (TextView) findViewById(ViewIds.descriptionTextView);
    if (descriptionTextView != null) {
      descriptionTextView.setVisibility(value ? View.VISIBLE : View.GONE);
    }
  }

  public final void setDescriptionPadding(boolean value) {

    // true picks the slim vertical padding dimension, and false picks the regular one.
    ViewPadding.instance
        .setVerticalPaddingRes((TextView) findViewById(ViewIds.descriptionTextView), (value
            ? R.dimen.edit_scene_fragment_padding_slim
            : R.dimen.edit_scene_fragment_padding));

  }

  public final void setDescriptionText(String value) {

    TextView descriptionTextView = (TextView) findViewById(ViewIds.descriptionTextView);
    if (descriptionTextView != null) {
      descriptionTextView.setText(value);
    }
  }

  public final void setDefaultIconVisible(boolean value) {
    TextView sceneTitleTextView = (TextView) findViewById(ViewIds.scene_title_textView);
    if (sceneTitleTextView != null) {
      // The title shows only when value is false, and the add font icon is hidden in both cases.
      sceneTitleTextView.setVisibility(!value ? View.VISIBLE : View.GONE);
    }

    TextView addFontIcon = (TextView) findViewById(ViewIds.addFontIcon);
    if (addFontIcon != null) {
      addFontIcon.setVisibility(View.GONE);
    }

    // Only the false case changes the add image, giving it the warning background; true leaves
    // that background as it was.
    if (!value) {
      ImageView addImageView = (ImageView) findViewById(ViewIds.addImageView);
      if (addImageView != null) {
        addImageView.setBackgroundResource(R.drawable.warning);
      }

    }
  }

  public final void showIconPicker(
      Function1<? super SceneIconPresenter, Unit> onFragmentCreated) {

    SelectSceneIconDialogFragment selectIconDialog = new SelectSceneIconDialogFragment();
    // show commits a transaction that runs later, so setting the callback right after still comes
    // before the dialog is created.
    selectIconDialog.show(getChildFragmentManager(), "SelectSceneIconDialogFragment");
    selectIconDialog.setSelectionCallback(onFragmentCreated);

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.fragment_edit_scene_name, container, false);
  }

  @Override public void onDestroyView() {

    super.onDestroyView();
    this.clearViews();
  }

  public SceneNameFragment() {
    super();
    // Final and made once, so each view this fragment creates talks to the same presenter.
    this.presenter = new SceneEditorPresenter(this);
  }
}
