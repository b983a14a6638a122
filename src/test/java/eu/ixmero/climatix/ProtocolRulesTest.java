/*
 * Checks value encoding beneath the transports without any network. read builds a ClimatixRegister
 * over holding registers, loads raw 16-bit words into its registers and asks for the combined
 * number. The DataType encode/decode pairs are run as round trips, and ClimatixJSON.fromJson is
 * given hand-built replies.
 */
package eu.ixmero.climatix;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.controller.action.DeviceErrorCode;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

/**
 * The wire rules the transports rest on: how Modbus registers make up a value, and how a JSON.HTML
 * reply is read.
 */
public class ProtocolRulesTest {

    /** A value spread over holding registers from 500 on, the registers as the controller reports them. */
    private static Number read(DataType type, int... words) {
        // The register number steps by 40 per data type, so each type reads its own block starting
        // at 500.
        BindingInfo binding = new BindingInfo("value", false)
                .setModbusRegisterType(RegisterType.RW_REGISTERS)
                .setModbusDataType(type)
                .setModbusRegisterNumber(500 + type.ordinal() * 40);
        ClimatixRegister register = new ClimatixRegister("rules", binding);
        // Casting to char keeps each word an unsigned 16-bit value, so 0xFFFF stays 65535 rather
        // than becoming -1.
        for (int i = 0; i < words.length; i++) {
            ((Register16) register.registers.get(i)).storeValue((char) words[i]);
        }
        return register.getNumber();
    }

    @Test
    public void thirtyTwoBitValuesTakeTheFirstRegisterAsTheHighWord() {
        assertEquals(1234567.0f, read(DataType.IEEE_FLOAT, 0x4996, 0xB438));
        // High word first: 0xFFFE and 0x1DC0 join as 0xFFFE1DC0, which read as a signed 32-bit
        // value is -0x1E240, that is -123456.
        assertEquals(-123456, read(DataType.SIGNED_LONG, 0xFFFE, 0x1DC0));
        // 0xEE6B and 0x2800 join as 0xEE6B2800 = 61035 × 65536 + 10240 = 4,000,000,000, which
        // needs a long because it is above the signed int range.
        assertEquals(4000000000L, read(DataType.UNSIGNED_LONG, 0xEE6B, 0x2800));
        assertEquals(65535, read(DataType.UNSIGNED_WORD, 0xFFFF));
    }

    @Test
    public void encodedValuesDecodeToTheSameValue() {
        // 4294967295 is the largest unsigned 32-bit value, so the round trip fails if the top bit
        // is read as a sign.
        assertEquals(Long.valueOf(4294967295L), DataType.decodeUnsignedLong(bytes(DataType.encodeUnsignedLong(4294967295L))));
        assertEquals(Float.valueOf(-0.5f), DataType.decodeFloat(bytes(DataType.encodeFloat(-0.5f))));
        // Exactly 20 characters, the full width of the field.
        String twenty = "Outdoor temperature2";
        assertEquals(twenty, DataType.decodeString20(bytes(DataType.encodeString20(twenty))));
        String forty = "Supply air temperature setpoint, zone 12";
        // The encoded text is 49 characters; only the first 40, which are exactly forty, may come
        // back.
        assertEquals(forty, DataType.decodeString40(bytes(DataType.encodeString40(forty + " and more"))));
    }

    /**
     * ArrayUtils.toObject boxes each byte because the decoders take a List<Byte>.
     */
    private static List<Byte> bytes(byte[] b) {
        return Arrays.asList(ArrayUtils.toObject(b));
    }

    @Test
    public void aReplyWithoutStateIsANullStateNotADeserializationError() {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "ABC");
        reply.addProperty("value", "21.5");
        reply.addProperty("rep", 1);
        // A reply lacking "state" still parses and reports NULL_STATE; adding state 0 turns the
        // same reply into SUCCESS.
        assertEquals(DeviceErrorCode.NULL_STATE, ClimatixJSON.fromJson(reply).getStatus());
        reply.addProperty("state", 0);
        assertEquals(DeviceErrorCode.SUCCESS, ClimatixJSON.fromJson(reply).getStatus());
    }

    @Test
    public void aRealValueKeepsAllItsDecimals() {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "ABC");
        reply.addProperty("value", 21.1234);
        reply.addProperty("rep", 1);
        reply.addProperty("state", 0);
        // BigDecimal.equals also compares scale, so this passes only if the value keeps all four
        // decimals, not merely the same amount.
        assertEquals(new BigDecimal("21.1234"), ClimatixJSON.fromJson(reply).rawValue);
    }
}
