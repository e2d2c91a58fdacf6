/*
 * Holds a list of country entries, each with a type code, an English name and a traditional name.
 * getName picks which of the two names to return from a language code.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import java.util.List;

public class AddressDtailsEntity {


    /**
     * Type : TW
     * EnglishName : Taiwan
     * TraditionalName :
     */

    private List<CountryBean> Country;

    public List<CountryBean> getCountry() {
        return Country;
    }

    public void setCountry(List<CountryBean> Country) {
        this.Country = Country;
    }

    public static class CountryBean {
        private String EnglishName;
        private String TraditionalName;

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        private String Type;

        public String getEnglishName() {
            return EnglishName;
        }

        /**
         * Language must be non-null; the match is exact and case-sensitive, so "tw" still returns
         * the English name.
         */
        public String getName(String language){
            if (language.equals("TW")){
                return TraditionalName;
            }
            return EnglishName;
        }

        public void setEnglishName(String EnglishName) {
            this.EnglishName = EnglishName;
        }

        public String getTraditionalName() {
            return TraditionalName;
        }

        public void setTraditionalName(String TraditionalName) {
               this.TraditionalName = TraditionalName;
        }
    }
}
