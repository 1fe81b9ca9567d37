/*
 * Parses a raw XML resource into a Categories tree: the XMLParser base gets the target type, and
 * the constructor supplies a stream opened from the resource id.
 */
package uk.co.dalsanor.constructionskillsbase.bullets;

import android.content.Context;

import java.io.InputStream;

import uk.co.dalsanor.constructionskillsbase.bullets.data.Categories;
import uk.co.dalsanor.imagitechlibrary.XMLParser;

public class BulletPointsParser extends XMLParser<Categories> {

    public BulletPointsParser(Context context, int xml) {
        super(context, Categories.class, "bullet_point_xml");
        InputStream is = context.getResources().openRawResource(xml);
        this.setInputStream(is);
    }

}
