package uk.co.dalsanor.constructionskillsbase.bullets.data;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import uk.co.dalsanor.imagitechlibrary.XMLRoot;

/**
 * Root of the bullet points file (res/raw/bullets.xml): the Category elements directly under
 * Categories, in document order.
 */
@Root(name = "Categories")
public class Categories implements XMLRoot {

    @ElementList(entry = "Category", inline = true, required = false)
    public List<Category> categories;

    public Categories() {}

    public List<Category> getCategoriesList() {
        return categories;
    }
}
