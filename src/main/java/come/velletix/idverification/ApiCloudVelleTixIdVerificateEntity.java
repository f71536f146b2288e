/*
 * Extends the SDK's verification result with one Base64 image string, held in a field with plain
 * accessors.
 */
package come.velletix.idverification;

import com.velletix.idverification.entity.VelleTixIdVerificateEntity;

public class ApiCloudVelleTixIdVerificateEntity extends VelleTixIdVerificateEntity {

    private String Base64Image;

    public void setBase64Image(String base64Image) {
        Base64Image = base64Image;
    }

    public String getBase64Image() {
        return Base64Image;
    }

}
