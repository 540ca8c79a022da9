// Stand-in for com.google.android.gms.identity.intents.model.UserAddress (Play services): a postal
// address.
package com.google.android.gms.identity.intents.model;

public class UserAddress {
    private String address1;
    private String address2;
    private String countryCode;
    private String locality;
    private String administrativeArea;
    private String name;
    private String phoneNumber;
    private String postalCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final UserAddress address = new UserAddress();

        public Builder setAddress1(String value) {
            address.address1 = value;
            return this;
        }

        public Builder setAddress2(String value) {
            address.address2 = value;
            return this;
        }

        public Builder setCountryCode(String value) {
            address.countryCode = value;
            return this;
        }

        public Builder setLocality(String value) {
            address.locality = value;
            return this;
        }

        public Builder setAdministrativeArea(String value) {
            address.administrativeArea = value;
            return this;
        }

        public Builder setName(String value) {
            address.name = value;
            return this;
        }

        public Builder setPhoneNumber(String value) {
            address.phoneNumber = value;
            return this;
        }

        public Builder setPostalCode(String value) {
            address.postalCode = value;
            return this;
        }

        public UserAddress build() {
            return address;
        }
    }
}
