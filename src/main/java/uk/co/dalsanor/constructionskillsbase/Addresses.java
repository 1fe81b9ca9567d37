package uk.co.dalsanor.constructionskillsbase;

import uk.co.dalsanor.imagitechlibrary.UniquelyIdentifiable;

/**
 * One test centre row of the test_centres table. Rows are keyed by site_id. distance is not stored;
 * the test centre screen sets it in metres from the place being searched around.
 */
public class Addresses implements UniquelyIdentifiable {

    public String siteGroupName;
    public String siteId;
    public String siteName;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String country;
    public String postalCode;
    public double latitude;
    public double longitude;
    public double distance;

    @Override
    public String getUniqueID() {
        return siteId;
    }

    /**
     * The site name and its city, e.g. "Leeds City Test Centre, Leeds", for a map
     * marker title.
     */
    public String getShortSiteAddress() {
        return joinNonEmpty(", ", siteName, city);
    }

    /**
     * The postal address, one non-empty part a line: address lines, city, postcode and country.
     */
    public String getSiteAddress() {
        return joinNonEmpty("\n", address1, address2, address3, city, postalCode, country);
    }

    private static String joinNonEmpty(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part.trim());
        }
        return sb.toString();
    }

    public String getSiteGroupName() {
        return siteGroupName;
    }

    public void setSiteGroupName(String siteGroupName) {
        this.siteGroupName = siteGroupName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Spelled as TestCentresTable calls it.
     */
    public void setLatidude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
