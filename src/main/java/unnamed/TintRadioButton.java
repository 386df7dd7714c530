/*
 * A RadioButton that adds tinting for its background, its button drawable and its compound
 * drawables, plus emoji support for its text. Each concern has its own helper object; the
 * constructor builds the helpers and has each load its settings from the same attribute set and
 * style value. The overridden platform setters let the superclass act first and then have the
 * matching helper reapply its tint. The support getters and setters read or change the tint values
 * kept in the helpers.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.RadioButton;

public final class TintRadioButton extends RadioButton implements TintableView {
    public final BackgroundTintHelper backgroundTintHelper;
    public final CompoundButtonTintHelper buttonTintHelper;
    public EmojiTextViewHelper emojiTextHelper;
    public final CompoundDrawablesTintHelper compoundDrawablesTintHelper;

    /**
     * The helper fields are assigned only after super returns, so any overridden setter that runs
     * during the super constructor finds them null; this is why most methods check for null before
     * use.
     */
    public TintRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 2130903525);
        EmojiCompatBootstrap.init(this.getContext());
        ViewTintInstaller.install(this, this.getContext());
        buttonTintHelper = new CompoundButtonTintHelper(this);
        buttonTintHelper.loadFromAttributes(attributeSet, 2130903525);
        backgroundTintHelper = new BackgroundTintHelper(this);
        backgroundTintHelper.loadFromAttributes(attributeSet, 2130903525);
        compoundDrawablesTintHelper = new CompoundDrawablesTintHelper(this);
        compoundDrawablesTintHelper.loadFromAttributes(attributeSet, 2130903525);
        this.getEmojiTextViewHelper().loadFromAttributes(attributeSet, 2130903525);
    }
    /**
     * Created on first use instead of in the constructor, so even a call made during the super
     * constructor receives a helper; the field has no initializer, so an instance created then is
     * kept.
     */
    private EmojiTextViewHelper getEmojiTextViewHelper() {
        if (emojiTextHelper != null) {
            return emojiTextHelper;
        }
        emojiTextHelper = new EmojiTextViewHelper(this);
        return emojiTextHelper;
    }
    /**
     * After a drawable state change, such as pressed or checked, the background and compound
     * drawable tints are applied again to follow the new state.
     */
    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        if (backgroundTintHelper != null) {
            backgroundTintHelper.applySupportBackgroundTint();
        }
        if (compoundDrawablesTintHelper != null) {
            compoundDrawablesTintHelper.applyCompoundDrawablesTints();
        }
    }
    public ColorStateList getSupportBackgroundTintList() {
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getSupportBackgroundTintList();
        }
        return null;
    }
    public PorterDuff.Mode getSupportBackgroundTintMode() {
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getSupportBackgroundTintMode();
        }
        return null;
    }
    public ColorStateList getSupportButtonTintList() {
        if (buttonTintHelper != null) {
            return buttonTintHelper.buttonTintList;
        }
        return null;
    }
    public PorterDuff.Mode getSupportButtonTintMode() {
        if (buttonTintHelper != null) {
            return buttonTintHelper.buttonTintMode;
        }
        return null;
    }
    public ColorStateList getSupportCompoundDrawablesTintList() {
        return compoundDrawablesTintHelper.getCompoundDrawableTintList();
    }
    public PorterDuff.Mode getSupportCompoundDrawablesTintMode() {
        return compoundDrawablesTintHelper.getCompoundDrawableTintMode();
    }
    @Override
    public void setAllCaps(boolean allCapsEnabled) {
        super.setAllCaps(allCapsEnabled);
        getEmojiTextViewHelper().setAllCaps(allCapsEnabled);
    }
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundDrawable();
        }
    }
    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundResource(resId);
        }
    }
    @Override
    public void setButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        if (this.buttonTintHelper != null) {
            // The flag alternates between calls: a call that finds it false sets it and applies
            // the button tint, and the following call finds it true, clears it and applies
            // nothing. If applyButtonTint itself sets the button drawable, that nested call is the
            // one skipped, so it does not apply the tint again.
            if (this.buttonTintHelper.skipNextApply) {
                this.buttonTintHelper.skipNextApply = false;
            } else {
                this.buttonTintHelper.skipNextApply = true;
                this.buttonTintHelper.applyButtonTint();
            }
        }
    }
    @Override
    public final void setCompoundDrawables(Drawable leftDrawable, Drawable topDrawable, Drawable rightDrawable, Drawable bottomDrawable) {
        // Tints are reapplied to the drawables just set.
        super.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        if (compoundDrawablesTintHelper != null) {
            compoundDrawablesTintHelper.applyCompoundDrawablesTints();
        }
    }
    @Override
    public final void setCompoundDrawablesRelative(Drawable startDrawable, Drawable topDrawable, Drawable endDrawable, Drawable bottomDrawable) {
        super.setCompoundDrawablesRelative(startDrawable, topDrawable, endDrawable, bottomDrawable);
        if (compoundDrawablesTintHelper != null) {
            compoundDrawablesTintHelper.applyCompoundDrawablesTints();
        }
    }
    public void setEmojiCompatEnabled(boolean enabled) {
        getEmojiTextViewHelper().setEnabled(enabled);
    }
    @Override
    public void setFilters(InputFilter[] filters) {
        // The incoming filters go to the emoji helper's filter delegate, and the array it returns
        // is what the superclass receives.
        super.setFilters(((EmojiInputFilterHelper) getEmojiTextViewHelper().helper.delegate).getFilters(filters));
    }
    public void setSupportBackgroundTintList(ColorStateList tint) {
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setSupportBackgroundTintList(tint);
        }
    }
    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setSupportBackgroundTintMode(tintMode);
        }
    }
    public void setSupportButtonTintList(ColorStateList tint) {
        if (buttonTintHelper != null) {
            // hasButtonTint is set to mark the tint as given explicitly before it is applied at
            // once.
            buttonTintHelper.buttonTintList = tint;
            buttonTintHelper.hasButtonTint = true;
            buttonTintHelper.applyButtonTint();
        }
    }
    public void setSupportButtonTintMode(PorterDuff.Mode tintMode) {
        if (buttonTintHelper != null) {
            buttonTintHelper.buttonTintMode = tintMode;
            buttonTintHelper.hasButtonTintMode = true;
            buttonTintHelper.applyButtonTint();
        }
    }
    @Override
    public void setSupportCompoundDrawablesTintList(ColorStateList tintList) {
        // The new list is stored first so that the apply call that follows uses it.
        compoundDrawablesTintHelper.setCompoundDrawableTintList(tintList);
        compoundDrawablesTintHelper.applyCompoundDrawablesTints();
    }
    @Override
    public void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode) {
        compoundDrawablesTintHelper.setCompoundDrawableTintMode(tintMode);
        compoundDrawablesTintHelper.applyCompoundDrawablesTints();
    }
    @Override
    public void setButtonDrawable(int resId) {
        // Resolving the resource and going through the Drawable overload means the button tint
        // handling there also runs for resource ids.
        this.setButtonDrawable(EmojiInputFilterHelper.getDrawable(getContext(), resId));
    }
}
