/*
 * Stand-in for play-services-identity (not served): a postal address handed back with a Google Pay
 * payment (see the billing stand-in, com.google.android.gms.wallet.PaymentsClient).
 */
package com.google.android.gms.identity.intents.model;

import java.io.Serializable;

public class UserAddress implements Serializable {

    private final String m_name;
    private final String m_companyName;
    /** Up to five address lines. */
    private final String[] m_addressLines;
    private final String m_locality;
    private final String m_administrativeArea;
    private final String m_postalCode;
    private final String m_sortingCode;
    private final String m_countryCode;
    private final String m_phoneNumber;
    private final String m_emailAddress;
    private final boolean m_postBox;

    public UserAddress(String _name, String _companyName, String[] _addressLines, String _locality, String _administrativeArea,
                       String _postalCode, String _sortingCode, String _countryCode, String _phoneNumber, String _emailAddress,
                       boolean _postBox) {
        m_name = _name;
        m_companyName = _companyName;
        m_addressLines = _addressLines.clone();
        m_locality = _locality;
        m_administrativeArea = _administrativeArea;
        m_postalCode = _postalCode;
        m_sortingCode = _sortingCode;
        m_countryCode = _countryCode;
        m_phoneNumber = _phoneNumber;
        m_emailAddress = _emailAddress;
        m_postBox = _postBox;
    }

    private String line(int _index) {
        return _index < m_addressLines.length ? m_addressLines[_index] : null;
    }

    public String getName() {
        return m_name;
    }

    public String getAddress1() {
        return line(0);
    }

    public String getAddress2() {
        return line(1);
    }

    public String getAddress3() {
        return line(2);
    }

    public String getAddress4() {
        return line(3);
    }

    public String getAddress5() {
        return line(4);
    }

    public String getAdministrativeArea() {
        return m_administrativeArea;
    }

    public String getLocality() {
        return m_locality;
    }

    public String getCountryCode() {
        return m_countryCode;
    }

    public String getPostalCode() {
        return m_postalCode;
    }

    public String getSortingCode() {
        return m_sortingCode;
    }

    public String getPhoneNumber() {
        return m_phoneNumber;
    }

    public boolean isPostBox() {
        return m_postBox;
    }

    public String getCompanyName() {
        return m_companyName;
    }

    public String getEmailAddress() {
        return m_emailAddress;
    }
}
