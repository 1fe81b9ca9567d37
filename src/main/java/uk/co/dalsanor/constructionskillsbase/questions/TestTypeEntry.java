/*
 * Describes one test type row: its name, category, rule id, how many questions to select and a
 * string of question ids, with a row id supplied through UniquelyIdentifiableByRowId. Equality and
 * hashing use the five content fields but not the row id.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import uk.co.dalsanor.imagitechlibrary.UniquelyIdentifiableByRowId;

public class TestTypeEntry implements UniquelyIdentifiableByRowId {

    /**
     * Stays -1 until setUniqueID assigns a row id, so getUniqueID returns "-1" for an entry that
     * has not yet been given one.
     */
    public long id = -1;

    public String testTypeName;

    public String categoryName;

    public long ruleId;

    public int selectionCount;

    public String questionIds;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance with the same field values counts as equal, and
        // two entries with different row ids can also be equal.
        if (!(o instanceof TestTypeEntry)) return false;

        TestTypeEntry entry = (TestTypeEntry) o;

        if (ruleId != entry.ruleId) return false;
        if (selectionCount != entry.selectionCount) return false;
        if (testTypeName != null ? !testTypeName.equals(entry.testTypeName) : entry.testTypeName != null)
            return false;
        if (categoryName != null ? !categoryName.equals(entry.categoryName) : entry.categoryName != null)
            return false;
        return questionIds != null ? questionIds.equals(entry.questionIds) : entry.questionIds == null;

    }

    @Override
    public int hashCode() {
        int result = testTypeName != null ? testTypeName.hashCode() : 0;
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        // Folds the 64-bit rule id into 32 bits by XORing its high half onto its low half.
        result = 31 * result + (int) (ruleId ^ (ruleId >>> 32));
        result = 31 * result + selectionCount;
        result = 31 * result + (questionIds != null ? questionIds.hashCode() : 0);
        return result;
    }

    public String getTestTypeName() {
        return testTypeName;
    }

    public void setTestTypeName(String testTypeName) {
        this.testTypeName = testTypeName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public int getSelectionCount() {
        return selectionCount;
    }

    public void setSelectionCount(int selectionCount) {
        this.selectionCount = selectionCount;
    }

    public String getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(String questionIds) {
        this.questionIds = questionIds;
    }

    @Override
    public String getUniqueID() {
        // Returns the row id as a decimal string, so 42 becomes "42".
        return Long.toString(id);
    }

    @Override
    public void setUniqueID(long rowID) {
        this.id = rowID;
    }
}
