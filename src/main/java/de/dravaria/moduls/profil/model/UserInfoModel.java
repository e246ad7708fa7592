/*
 * Both this class and its nested entity implement Serializable, so a definition can be serialized
 * with its answers. That holds only if the list placed in propertyDefinitionPossibleValues is
 * itself serializable, because the field is typed as a plain List.
 */
package de.dravaria.moduls.profil.model;

import java.io.Serializable;
import java.util.List;

/**
 * One profile property definition (GET /api/property-definitions/PROFILE): its names, its type
 * (MONO, MULTI, RANGE or DRUM) and its possible values.
 */
public class UserInfoModel implements Serializable {
    private String id;
    private String name;
    private String nameDe;
    private String type;
    /**
     * These two counts have getters but no setters. Only code that fills the fields directly can
     * give them a value, such as the parser of the server reply; otherwise they stay 0.
     */
    private int sameInterests;
    private int differentInterests;
    private List<PropertyDefinitionPossibleValuesEntity> propertyDefinitionPossibleValues;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameDe() {
        return nameDe;
    }

    public void setNameDe(String nameDe) {
        this.nameDe = nameDe;
    }

    public String getType() {
        return type;
    }

    public int getSameInterests() {
        return sameInterests;
    }

    public int getDifferentInterests() {
        return differentInterests;
    }

    public List<PropertyDefinitionPossibleValuesEntity> getPropertyDefinitionPossibleValues() {
        return propertyDefinitionPossibleValues;
    }

    public void setPropertyDefinitionPossibleValues(List<PropertyDefinitionPossibleValuesEntity> propertyDefinitionPossibleValues) {
        this.propertyDefinitionPossibleValues = propertyDefinitionPossibleValues;
    }

    @Override
    public String toString() {
        // Leaves out nameDe and both interest counts. With id "7", name "Age", type "RANGE" and no
        // list set, it gives "UserInfoModel{id='7', name='Age', type='RANGE',
        // propertyDefinitionPossibleValues=null}". A list adds its own text, built from each
        // entry's toString below.
        return "UserInfoModel{id='" + id + "', name='" + name + "', type='" + type
                + "', propertyDefinitionPossibleValues=" + propertyDefinitionPossibleValues + "}";
    }

    /**
     * One possible answer; checked is set by the client while the user picks answers.
     */
    public static class PropertyDefinitionPossibleValuesEntity implements Serializable {
        private String id;
        private String value;
        private String valueDe;
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValueDe() {
            return valueDe;
        }

        public void setValueDe(String valueDe) {
            this.valueDe = valueDe;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public String toString() {
            // Leaves out valueDe and checked, so a logged definition does not show which answers
            // the user has picked.
            return "{id='" + id + "', value='" + value + "'}";
        }
    }
}
