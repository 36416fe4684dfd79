package fax.app.inbound;

/**
 * Holder that CreateFunction and FaxNumbers keep a field of; no member of it is used.
 */
public class InboundXmlHelper {
}
