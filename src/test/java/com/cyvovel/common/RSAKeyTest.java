/*
 * Checks that RSAKey keeps the modulus and both exponents of a generated key pair as big-endian
 * byte arrays. It also checks that RSAKey reads hex strings and prints them with the private
 * exponent hidden.
 */
package com.cyvovel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

public class RSAKeyTest
{
	@Test
	public void keepsTheNumbersOfAKeyPair() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
		generator.initialize( 1024 );
		KeyPair pair = generator.generateKeyPair();
		RSAKey key = new RSAKey( pair );

		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		// A 1024-bit modulus is 1024 / 8 = 128 bytes. The expected length of exactly 128 shows
		// that no sign byte is kept.
		assertEquals( 128, key.getModulus().length );
		// BigInteger(1, bytes) reads the array as a positive magnitude, so a high first bit is not
		// taken as a minus sign.
		assertEquals( pub.getModulus(), new BigInteger( 1, key.getModulus() ) );
		assertEquals( pub.getPublicExponent(), new BigInteger( 1, key.getPublicExponent() ) );
		assertEquals( ( (RSAPrivateKey) pair.getPrivate() ).getPrivateExponent(), new BigInteger( 1, key.getPrivateExponent() ) );
	}

	@Test
	public void readsAndPrintsHexStrings()
	{
		RSAKey key = new RSAKey( "00FF7a", "01", "010001" );
		// Mixed-case hex is accepted, and the leading zero byte is kept: 00 → 0, FF → -1, 7a →
		// 0x7a.
		assertArrayEquals( new byte[] { 0, -1, 0x7a }, key.getModulus() );
		// The modulus is printed back in lower case, and the private exponent is printed only as
		// "hidden".
		assertEquals( "MODULUS[00ff7a], PUBEXP[010001], PRIVEXP[hidden]", key.toString() );
	}
}
