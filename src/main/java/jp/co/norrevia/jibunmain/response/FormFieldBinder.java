/*
 * Writes one recognized value into the residence-card form attached to the current person record
 * from AppState. The setter is chosen by the fieldName entry and the text comes from the result
 * entry.
 */
package jp.co.norrevia.jibunmain.response;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.model.ResidentCard;

/**
 * Stores the recognized OCR value of a field on the current residence card form.
 */
public class FormFieldBinder extends XmlResponseRequest {
    /**
     * Returns null when there is no record. Otherwise it reuses the record's source if that is
     * already a ResidentCard, or replaces the source with a new empty ResidentCard so later fields
     * build up on the same object.
     */
    private ResidentCard currentForm() {
        Person record = AppState.getViewStateB();
        if (null == record) {
            return null;
        }

        if (record.getSource() instanceof ResidentCard) {
            return (ResidentCard)record.getSource();
        }

        ResidentCard form = new ResidentCard();
        record.setSource(form);
        return form;
    }

    /**
     * Returns false only when there is no current record; unknown field names are ignored but
     * still return true.
     */
    @Override
    protected boolean handle(HashMap<String, String> fields) {
        ResidentCard form = currentForm();
        if (null == form) {
            return false;
        }

        String fieldName = fields.get("fieldName");

        // fields must contain fieldName, because switching on a null String throws
        // NullPointerException. For example, fieldName Sex stores the result text through
        // setGender.
        switch (fieldName) {
            case "Name":
                form.setName(fields.get("result"));
                break;
            case "BirthDate":
                form.setBirthDate(fields.get("result"));
                break;
            case "Address":
                form.setAddress(fields.get("result"));
                break;
            case "Sex":
                form.setGender(fields.get("result"));
                break;
            case "Issue":
                form.setDeliveryNumber(fields.get("result"));
                break;
            case "ResistStatus":
                form.setResidenceStatus(fields.get("result"));
                break;
            case "PeriodStay":
                form.setResidenceExpiry(fields.get("result"));
                break;
            case "Region":
                form.setNationality(fields.get("result"));
                break;
            case "AllowDate":
                form.setPermissionDate(fields.get("result"));
                break;

            default:
                break;
        }

        return true;
    }


}
