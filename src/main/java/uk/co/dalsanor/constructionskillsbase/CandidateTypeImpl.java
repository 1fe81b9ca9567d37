/*
 * Lists candidate categories as enum constants, currently only MAP. Each carries a category name
 * that also serves as its test type, a displayed name, a code and an int subset mask, and static
 * methods look constants up across values().
 */
package uk.co.dalsanor.constructionskillsbase;

import java.util.ArrayList;
import java.util.List;

public enum CandidateTypeImpl implements ICandidateType
{
    MAP("MAP",
            "Managerial and professional",
            "MAP",
            15);



    public static CandidateTypeImpl DEFAULT = MAP;
    public final String categoryName;
    public final String testType;
    public final String name;
    public final String code;
    public final int mask;

    CandidateTypeImpl(String categoryName, String displayedName, String code, int subsetMask)
    {
        this.categoryName = categoryName;
        // The test type is the same string as the category name; the constructor has no separate
        // argument for it.
        this.testType = categoryName;
        this.name = displayedName;
        this.code = code;
        this.mask = subsetMask;
    }

    public String getTestType()
    {
        return testType;
    }

    /**
     * For each constant, checks the test type, then the displayed name, then the category name,
     * and returns the first match, or null if there is none; "MAP" and "Managerial and
     * professional" both give MAP.
     */
    public static CandidateTypeImpl findCandidateCategoryByName(String candidateCategoryName)
    {
        for (CandidateTypeImpl category : values())
        {
            if (category.getTestType().equals(candidateCategoryName))
            {
                return category;
            }
            if (category.getName().equals(candidateCategoryName))
            {
                return category;
            }
            if (category.getCategoryName().equals(candidateCategoryName))
            {
                return category;
            }
        }

        return null;
    }

    /**
     * Collects each constant's displayed name from getName in declaration order, so with only MAP
     * it returns a one-item list holding "Managerial and professional".
     */
    public static List<String> getAllTestTypeNames()
    {
        CandidateTypeImpl[] values = values();
        List<String> names = new ArrayList<>(values.length);
        for (int i = 0; i < values.length; i++)
        {
            names.add(values[i].getName());
        }
        return names;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public int getMask()
    {
        return mask;
    }

    public String getCategoryName()
    {
        return categoryName;
    }
}
