/*
 * Holds a category's bullets and subtitles as one mixed list, which Simple XML fills from inline
 * Bullet and Subtitle entries in document order. getBulletsList and getSubtitle split that list
 * back out by type. A Parcel carries only the first subtitle and the bullets, so after
 * unparcelling the list holds that subtitle, if non-empty, followed by the bullets in their
 * original relative order.
 */
package uk.co.dalsanor.constructionskillsbase.bullets.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

import uk.co.dalsanor.constructionskillsbase.util.TextUtils;

public class Bullets implements Parcelable {

    /**
     * Each entry becomes either a Bullet or a String in the same list, keeping the interleaving it
     * had in the XML.
     */
    @ElementListUnion({
            @ElementList(entry = "Bullet", required = false, inline = true, type = Bullet.class),
            @ElementList(entry = "Subtitle", required = false, inline = true, type = String.class),
    })
    public List<Object> bulletObjs = new ArrayList<>();

    public Bullets() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bullets bullets = (Bullets) o;

        return bulletObjs != null ? bulletObjs.equals(bullets.bulletObjs) : bullets.bulletObjs == null;

    }

    @Override
    public int hashCode() {
        return bulletObjs != null ? bulletObjs.hashCode() : 0;
    }

    public List<Bullet> getBulletsList() {
        List<Bullet> bullets = new ArrayList<>();
        for (Object o : bulletObjs) {
            if (o instanceof Bullet) {
                bullets.add((Bullet) o);
            }
        }
        return bullets;
    }

    /**
     * Returns the first String found, or null when the list is null or holds no subtitle.
     */
    public String getSubtitle() {
        if(bulletObjs == null) return null;
        List<String> subs = new ArrayList<>();
        for (Object o : bulletObjs) {
            if (o instanceof String) {
                subs.add((String) o);
            }
        }
        return subs.isEmpty() ? null : subs.get(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first, so the Parcel constructor must read it first; null is written when there
        // is no subtitle.
        dest.writeString(getSubtitle());
        List<Bullet> bullets = null;
        // With no objects a null list is written. Example: ["A", b1, "B", b2] writes "A" and then
        // [b1, b2].
        if (bulletObjs != null && !bulletObjs.isEmpty()) {
            bullets = new ArrayList<>();
            for (int i = 0; i < bulletObjs.size(); i++) {
                Object o = bulletObjs.get(i);
                if (o instanceof Bullet) {
                    bullets.add((Bullet) o);
                }
            }
        }
        dest.writeTypedList(bullets);
    }

    /**
     * Rebuilds bulletObjs as subtitle then bullets, so the example above reads back as ["A", b1,
     * b2]; bulletObjs is never null afterwards.
     */
    public Bullets(Parcel in) {
        String subtitle = in.readString();
        List<Object> objects = new ArrayList<>();
        if (!TextUtils.isEmpty(subtitle)) {
            objects.add(subtitle);
        }
        List<Bullet> bullets = new ArrayList<>();
        in.readTypedList(bullets, Bullet.CREATOR);
        objects.addAll(bullets);
        bulletObjs = objects;
    }

    @SuppressWarnings("unused")
    public static final Creator<Bullets> CREATOR = new Creator<Bullets>() {
        @Override
        public Bullets createFromParcel(Parcel in) {
            return new Bullets(in);
        }

        @Override
        public Bullets[] newArray(int size) {
            return new Bullets[size];
        }
    };

    @Override
    public String toString() {
        return "Bullets{" +
                "bulletObjs=" + bulletObjs +
                '}';
    }
}
