/*
 * Holds a module name, several text fields and a MacAddress value, and carries them across Android
 * Parcels. writeToParcel writes the name, title, content as a string, footer, detail, subtitle and
 * extra. The private Parcel constructor reads them back in that same order, so the two lists must
 * change together. OnboardingModuleCreator is the CREATOR that Android looks up to rebuild
 * instances and arrays.
 */
package us.bridanix.lighting.util;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import us.bridanix.lighting.presenter.MacAddress;

public final class OnboardingModule implements Parcelable {
    public static final OnboardingModuleCreator CREATOR = new OnboardingModuleCreator(null);
    /**
     * This default applies only to instances made with the no-argument constructor; a parceled
     * instance takes whatever name was written, and no setter changes it.
     */
    private String moduleName = "OnBoarderModule";
    private String title;
    private MacAddress content;
    private String footer;
    private String detail;
    private String subtitle;
    private String extra;

    public OnboardingModule() {
    }

    private OnboardingModule(Parcel parcel) {
        this.moduleName = parcel.readString();
        this.title = parcel.readString();
        // Content is rebuilt from its string form, so it survives the round trip only as far as
        // MacAddress's toString and its string constructor agree.
        this.content = new MacAddress(parcel.readString());
        this.footer = parcel.readString();
        this.detail = parcel.readString();
        this.subtitle = parcel.readString();
        this.extra = parcel.readString();
    }

    /**
     * Public bridge to the private Parcel constructor, used by OnboardingModuleCreator; the marker
     * is not read.
     */
    public OnboardingModule(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    public final String getExtra() {
        return extra;
    }

    public final String getFooter() {
        return footer;
    }

    public final String getDetail() {
        return detail;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final MacAddress getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public final String getTitle() {
        return title;
    }

    public final void setExtra(String str) {
        this.extra = str;
    }

    public final void setDetail(final String detail) {
        this.detail = detail;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setFooter(String footer) {
        this.footer = footer;
    }

    public final void setContent(MacAddress content) {
        this.content = content;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.moduleName);
        dest.writeString(this.title);
        MacAddress content = this.content;
        // Missing content is written as a null string, so the read side still finds seven strings
        // in their places.
        dest.writeString(content != null ? content.toString() : null);
        dest.writeString(this.footer);
        dest.writeString(this.detail);
        dest.writeString(this.subtitle);
        dest.writeString(this.extra);
    }

    public static final class OnboardingModuleCreator implements Parcelable.Creator<OnboardingModule> {
        private OnboardingModuleCreator() {
        }

        public OnboardingModuleCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public OnboardingModule createFromParcel(Parcel parcel) {
            return new OnboardingModule(parcel, null);
        }

        @Override
        public OnboardingModule[] newArray(int size) {
            return new OnboardingModule[size];
        }
    }
}
