package app;

import app.common.Validator;
import app.net.HttpUtil;
import app.net.UploadFile;

import com.evrebex.AppRunner;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.user.LoginUserData;
import com.evrebex.net.user.UserAuthApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: field checks, upload type detection, requests and their errors. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void validatorChecksPhonePasswordAndYear() {
        assertTrue(Validator.isValidPhone("13800138000"));
        assertFalse(Validator.isValidPhone("12800138000"));
        assertFalse(Validator.isValidPhone("1380013800"));
        assertFalse(Validator.isValidPhone(""));
        assertTrue(Validator.isValidPassword("abc123"));
        assertFalse(Validator.isValidPassword("abc12"));
        assertFalse(Validator.isValidPassword("abcdef"));
        assertFalse(Validator.isValidPassword("123456"));
        assertFalse(Validator.isValidPassword("Abc123"));
        assertTrue(Validator.isValidYear("2015"));
        assertFalse(Validator.isValidYear("1899"));
    }

    @Test
    public void uploadFileTellsImageTypesByTheirHeader() throws Exception {
        UploadFile any = new UploadFile("none");
        assertEquals("GIF", any.detectImageType("GIF89a....".getBytes("ISO-8859-1")));
        assertEquals("PNG", any.detectImageType("\u0089PNG\r\n\u001a\n..".getBytes("ISO-8859-1")));
        assertEquals("JPG", any.detectImageType("\u00ff\u00d8\u00ff\u00e0..JFIF\u0000".getBytes("ISO-8859-1")));
        assertEquals("BMP", any.detectImageType("BM........".getBytes("ISO-8859-1")));
        assertNull(any.detectImageType("BM".getBytes("ISO-8859-1")));
        File png = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write("\u0089PNG\r\n\u001a\n....".getBytes("ISO-8859-1"));
        }
        assertEquals("image/png", new UploadFile(png).getMimeType());
        assertEquals("application/octet-stream", new UploadFile(new File(png.getPath() + ".gone")).getMimeType());
    }

    @Test
    public void requestsCarryTheTokenAndReportTheServersMessage() throws Exception {
        AppRunner.server();
        HttpUtil.authToken = "not-a-session";
        String body = HttpUtil.sendRequest(ApiConfig.getCreaterUrl, "GET", "application/json", null, 8000, 8000);
        assertEquals(401, HttpUtil.responseCode);
        assertTrue(body, body.contains("已拒绝为此请求授权。"));

        String login = UserAuthApi.login(new LoginUserData("13900000001", "wrong1"));
        assertFalse(login, login.startsWith("200@#"));
        assertFalse(login, login.contains("{"));
    }
}
