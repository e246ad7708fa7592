/*
 * Turns the checked possible values of one profile property into remove and add calls on a
 * caller's listener. updateResponseUserInfo walks every possible value of the UserInfoModel; for
 * each checked one it reports every saved answer whose definition id equals the model id through
 * onRemove, then a fresh answer built by addMonoCheck through onAdd. The listener makes the actual
 * list changes; this class changes no list itself.
 */
package de.dravaria.moduls.profil.utils;

import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class MonoCheckUtil {

    public static void updateResponseUserInfo(
            List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> customPropertiesBeen,
            UserInfoModel userInfoModel, OnMonoCheckUtil onMonoCheckUtil) {

        // A null list means no saved answers, so only onAdd calls can follow.
        if (customPropertiesBeen == null) {
            customPropertiesBeen = new ArrayList<>();
        }

        try {

            List<UserInfoModel.PropertyDefinitionPossibleValuesEntity> possibleValuesEntities = userInfoModel
                    .getPropertyDefinitionPossibleValues();

            // Iterates a copy so a listener that removes items from the caller's list can't break
            // this loop with a ConcurrentModificationException.
            List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> tmpCustomPropertiesBeen = new ArrayList<>(customPropertiesBeen);

            // With values A unchecked and B checked and one saved answer for the model id: A
            // causes no calls; B causes onRemove of that answer, then onAdd of an answer holding
            // B's texts. Each further checked value repeats the onRemove calls and adds its own
            // answer.
            for (UserInfoModel.PropertyDefinitionPossibleValuesEntity possibleValuesEntity : possibleValuesEntities) {
                for (ResponseUserInfo.UserDetailBean.CustomPropertiesBean propertiesBean : tmpCustomPropertiesBeen) {
                    boolean isDelete = oldMonoCheck(userInfoModel.getId(), propertiesBean, possibleValuesEntity);
                    if (isDelete) {
                        onMonoCheckUtil.onRemove(propertiesBean);
                    }
                }

                if (possibleValuesEntity.isChecked()) {
                    onMonoCheckUtil.onAdd(addMonoCheck(userInfoModel.getId(), possibleValuesEntity));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static boolean oldMonoCheck(String userInfoId, ResponseUserInfo.UserDetailBean
                                                .CustomPropertiesBean propertiesBean, UserInfoModel
                                                .PropertyDefinitionPossibleValuesEntity
                                                possibleValuesEntity) {
        // True for a saved answer of this property (answers carry the model id, see addMonoCheck)
        // while a value is checked, whose answer then replaces it.
        return propertiesBean.getPropertyDefinitionId().equals(userInfoId) && possibleValuesEntity.isChecked();
    }

    /**
     * Builds the answer keyed by the model id, carrying the chosen value's default and German
     * texts.
     */
    private static ResponseUserInfo.UserDetailBean.CustomPropertiesBean addMonoCheck(String userInfoId, UserInfoModel.PropertyDefinitionPossibleValuesEntity possibleValuesEntity) {
        ResponseUserInfo.UserDetailBean.CustomPropertiesBean propertiesBean = new ResponseUserInfo.UserDetailBean.CustomPropertiesBean();
        propertiesBean.setPropertyDefinitionId(userInfoId);
        propertiesBean.setAnswerValue(possibleValuesEntity.getValue());
        propertiesBean.setAnswerValueDe(possibleValuesEntity.getValueDe());
        return propertiesBean;
    }

    /**
     * Caller-supplied sink for the computed changes, called in the order the walk finds them.
     */
    public interface OnMonoCheckUtil {
        void onRemove(ResponseUserInfo.UserDetailBean.CustomPropertiesBean customProperty);

        void onAdd(ResponseUserInfo.UserDetailBean.CustomPropertiesBean customProperty);
    }
}
