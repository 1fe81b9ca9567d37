package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;

public class CandidatePreferencesImpl
{
	/**
	 * Gets the displayed name of the currently selected candidate category.
	 * Returns null if there is no selection.
	 */
	public static String getCandidateDisplayedNameOrNull(Context context)
	{
		// The mask is -1 when none is stored. No constant has that mask, so the result is null.
		int candidateMask = getCandidateMask(context);
		return getDisplayedNameFromMask(candidateMask, null);
	}

	/**
	 * Returns the candidate category displayed name, based on a given subset mask value.
	 *
	 * @param subsetMask           The subset mask of the category name to get.
	 * @param defaultIfNotRecorded The enum value to return if the subset mask is not recorded.
	 */
	public static String getDisplayedNameFromMask(int subsetMask, CandidateTypeImpl defaultIfNotRecorded)
	{
		for (CandidateTypeImpl category : CandidateTypeImpl.values())
		{
			if (category.getMask() == subsetMask)
			{
				return category.getName();
			}
		}

		// Unlike getTestTypeNameFromMask, an unknown mask yields null unless a default is given.
		return defaultIfNotRecorded == null ? null : defaultIfNotRecorded.getName();
	}


	/**
	 * Gets the test type name of the currently selected candidate category.
	 */
	public static String getCandidateTestType(Context context)
	{
		int candidateMask = getCandidateMask(context);
		return getTestTypeNameFromMask(candidateMask);
	}

	public static String getTestTypeNameFromMask(int subsetMask)
	{
		for (CandidateTypeImpl category : CandidateTypeImpl.values())
		{
			if (category.getMask() == subsetMask)
			{
				return category.getTestType();
			}
		}

		// An unknown or unset mask falls back to DEFAULT's test type, so this never returns null.
		return CandidateTypeImpl.DEFAULT.getTestType();
	}

	/**
	 * commit() writes synchronously before returning, unlike the apply() used elsewhere. The value
	 * passed in overwrites candidate_type.
	 */
	public static void clearLegacyCandidateType(Context context, String newVersion)
	{
		SharedPreferences.Editor editor = PreferenceUtils.getSharedPreference(context).edit();
		editor.putString("candidate_type", newVersion);
		editor.commit();
	}


	public static int getCandidateMask(Context context)
	{
		SharedPreferences sharedPreference = PreferenceUtils.getSharedPreference(context);
		return sharedPreference.getInt("subset_mask", -1);
	}

	public static void setCandidateMask(Context context, int newCandidateType)
	{
		SharedPreferences.Editor editor = PreferenceUtils.getSharedPreference(context).edit();
		editor.putInt("subset_mask", newCandidateType);
		editor.apply();
	}

	public static void setCandidateMaskByDisplayedName(Context context, String displayedName)
	{
		setCandidateMask(context, getTypeFromDisplayedName(displayedName).getMask());
	}

	/**
	 * A name with no match, including null, gives DEFAULT. setCandidateMaskByDisplayedName then
	 * stores DEFAULT's mask (15 for MAP).
	 */
	public static CandidateTypeImpl getTypeFromDisplayedName(String displayedName)
	{
		for (CandidateTypeImpl candidateType : CandidateTypeImpl.values())
		{
			if (candidateType.getName().equals(displayedName))
			{
				return candidateType;
			}
		}
		return CandidateTypeImpl.DEFAULT;
	}
}
