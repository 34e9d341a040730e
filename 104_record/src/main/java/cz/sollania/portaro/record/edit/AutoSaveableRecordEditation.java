package cz.sollania.portaro.record.edit;

/**
 * Potenciální editace záznamu neboli bibliografického záznamu nebo autority, která automaticky ukládá předpřipravené verze záznamu - v průběhu editace.
 *
 */
public interface AutoSaveableRecordEditation extends RecordEditation {
}
