/*
 * A model that is only written: each field has a setter and none has a getter, so its values leave
 * the object only by reflection, for example when it is serialized as the request body. Nothing
 * here checks the type or category strings.
 */
package de.dravaria.moduls.profil.model;

import java.util.List;

/**
 * Body of POST /api/property-definitions sent from the developer test screen.
 */
public class TestUserInfoModel {
    private String name;
    private String type;
    private String category;
    private List<PropertyDefinitionPossibleValuesEntity> propertyDefinitionPossibleValues;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPropertyDefinitionPossibleValues(List<PropertyDefinitionPossibleValuesEntity> propertyDefinitionPossibleValues) {
        this.propertyDefinitionPossibleValues = propertyDefinitionPossibleValues;
    }

    /**
     * Holds only value; UserInfoModel's entity of the same name also has id, valueDe and checked.
     */
    public static class PropertyDefinitionPossibleValuesEntity {
        private String value;

        public void setValue(String value) {
            this.value = value;
        }
    }
}
