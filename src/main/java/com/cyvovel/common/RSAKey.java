package com.cyvovel.common;

import java.io.Serializable;

/**
 * Holds the RSA modulus and both exponents as unsigned big-endian byte arrays.
 */
public class RSAKey implements Serializable
{
	private final byte[] modulus;
	private final byte[] privateExponent;
	private final byte[] publicExponent;

	public RSAKey( byte[] modulus, byte[] privateExp, byte[] publicExp )
	{
		// Arrays are kept as given, not copied, and the getters return them directly, so changes
		// by either side are shared.
		this.modulus = modulus;
		this.privateExponent = privateExp;
		this.publicExponent = publicExp;
	}

	public RSAKey( String modulus, String privateExp, String publicExp )
	{
		this.modulus = HexConvert.fromHexString( modulus );
		this.privateExponent = HexConvert.fromHexString( privateExp );
		this.publicExponent = HexConvert.fromHexString( publicExp );
	}

	public RSAKey( java.security.KeyPair rsaKeyPair )
	{
		java.security.interfaces.RSAPrivateKey priv =
			(java.security.interfaces.RSAPrivateKey) rsaKeyPair.getPrivate();
		java.security.interfaces.RSAPublicKey pub =
			(java.security.interfaces.RSAPublicKey) rsaKeyPair.getPublic();
		// The casts assume an RSA key pair; any other key type throws ClassCastException.
		privateExponent = unsignedBigIntToByteArray(priv.getPrivateExponent() );
		modulus = unsignedBigIntToByteArray(priv.getModulus() );
		publicExponent  = unsignedBigIntToByteArray(pub.getPublicExponent() );
	}

	
	// Since Java's BigInteger encodes numbers in twos-complement with a sign bit,
	// BIG numbers seem to be +1 bytes longer than they should be!
	// This method gives us the number back WITHOUT the extra byte
	// *** IMPORTANT *** THROWS EXCEPTION IF INPUT IS NEGATIVE
	private static byte[] unsignedBigIntToByteArray( java.math.BigInteger bi )
	{
		if (bi.compareTo( java.math.BigInteger.valueOf(0) ) < 0)
			throw new RuntimeException("bi is negative");
		int bitlen = bi.bitLength();
		int bytelen;
		// Zero has bit length 0 but still needs one byte, giving the array {0}.
		if (bitlen == 0)
			bytelen = 1;
		else
			bytelen = (bitlen+7)/8;
		byte[] withSign = bi.toByteArray();
		if (bytelen == withSign.length)
			return withSign;
		// toByteArray adds at most one leading zero sign byte for a positive number, e.g. a
		// 1024-bit modulus comes back as 129 bytes with first byte 0, which is stripped to 128.
		if (bytelen != withSign.length-1)
			throw new RuntimeException("bytelen != withSign.length - 1");
		if (withSign[0] != 0)
			throw new RuntimeException("withSign[0] != 0");
		byte[] without = new byte[bytelen];
		System.arraycopy(withSign, 1, without, 0, bytelen);
		return without;
	}

	public byte[] getModulus()
	{
		return modulus;
	}

	public byte[] getPrivateExponent()
	{
		return privateExponent;
	}

	public byte[] getPublicExponent()
	{
		return publicExponent;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "MODULUS[" );
		sb.append( HexConvert.toHexString( modulus ) );
		sb.append( "], PUBEXP[" );
		sb.append( HexConvert.toHexString( publicExponent ) );
		// The private exponent is not written out, so a logged key does not give it away.
		sb.append( "], PRIVEXP[" );
		sb.append( "hidden" );
		sb.append( "]" );
		return sb.toString();
	}
}
