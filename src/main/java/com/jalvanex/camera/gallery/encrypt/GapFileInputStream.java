package com.jalvanex.camera.gallery.encrypt;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 读取在文件开头、中间和结尾各插入一个加密字节的文件，跳过这3个字节；
 */
public class GapFileInputStream extends FileInputStream {

	private long endOffset; // 文件尾加密字节的位置
	private int length;
	private long midpoint;// 文件中间加密字节的位置
	private long position; // 文件当前读取游标

	public GapFileInputStream(File file) throws IOException {
		super(file);
		int available = super.available();
		position = 0x00;// 记录位置游标
		length = available - 3;// 去除加密的三个字节
		super.skip(0x01);// 跳过第一个字节
		position += 0x01;
		midpoint = position + length / 2;// 计算文件中间加密字节的位置
		endOffset = available - 1;// 文件最后一个字节的位置
	}

	public GapFileInputStream(FileDescriptor fd) throws IOException {
		super(fd);
		int available = super.available();
		position = 0x00;// 记录位置游标
		length = available - 3;// 去除加密的三个字节
		super.skip(0x01);// 跳过第一个字节
		position += 0x01;
		midpoint = position + length / 2;// 计算文件中间加密字节的位置
		endOffset = available - 1;// 文件最后一个字节的位置
	}

	@Override
	public int available() throws IOException {
		if (position <= midpoint) {
			// 在中间位置之前，总自节数减掉两个加密字节
			return super.available() - 2;
		} else if (position <= endOffset) {
			// 在中间位置之后，总字节数减一个加密字节
			return super.available() - 1;
		} else {
			return super.available();
		}
	}

	@Override
	public void mark(int readlimit) {
		super.mark(readlimit);
	}

	@Override
	public int read() throws IOException {
		if (position == midpoint || position == endOffset) {
			// 已经读取到中间或文件尾的加密字节，跳过该字节
			long skipped = super.skip(0x01);
			if (skipped > 0) {
				position += skipped;
			}
		}

		int r = super.read();
		if (r >= 0) {
			position += 0x01;// 记录已经读到的位置
		}
		return r;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int r = 0;
		if ((position + length) <= midpoint) {
			r = super.read(buffer, offset, length);
			position += r;
		} else if ((position + length) > midpoint
				&& (position + length) < endOffset) {
			if (position <= midpoint) {
				// 文件的加密标记在中间和文件结尾，不能跨越
				// 读取前半部分
				int r1 = super.read(buffer, offset, (int) (midpoint - position));
				// 跳过加密字节
				super.skip(0x01);

				// 读取剩余部分
				int r2 = super.read(buffer, offset + r1,
						(length - (int) (midpoint - position)));
				position += (r1 + 1 + r2);
				r = r1 + r2;
			} else {
				// 直接读取即可
				r = super.read(buffer, offset, length);
				position += r;
			} 
		} else {
			// 处理读取的部分超出文件
			if (position <= midpoint) {
				// 读取前半部分
				int r1 = super.read(buffer, offset, (int) (midpoint - position));
				position += r1;
				// 跳过加密字节
				super.skip(0x01);
				position += 0x01;
				// 读取剩余部分,去除掉文件尾的加密标记
				int r2 = super.read(buffer, offset + r1,
						(int) (endOffset - position));
				position += r2;
				// 跳过文件尾部加密字节
				super.skip(0x01);
				position += 0x01;
				r = r1 + r2;
			} else if (position > midpoint && position <= endOffset) {
				r = super.read(buffer, offset, (int) (endOffset - position));
				// 读取完当前的不足长度读取，则返回
				super.skip(0x01);
				position += (r + 1);
				if (r == 0 && length > 0) {
					// 游标正好在文件尾的加密字节，跳过后继续读取
					r = super.read(buffer, offset, length);
				}
			} else {
				// 已经越过文件尾的加密字节，直接读取
				r = super.read(buffer, offset, length);
			}
		}
		return r;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
	}

	@Override
	public long skip(long bytes) throws IOException {
		long skipLength = 0;
		if ((position + bytes) <= midpoint) {
			skipLength = super.skip(bytes);
			position += skipLength;
		} else if ((position + bytes) > midpoint
				&& (position + bytes) < endOffset) {
			if (position <= midpoint) {
				// 前半部分
				long skip1 = super.skip(midpoint - position);
				// 跳过中间的加密字节
				super.skip(0x01);
				// 从之后跳过bytes - (midpoint - position)
				long skip2 = super.skip(bytes - (midpoint - position));
				position += (skip1 + 1 + skip2);
				skipLength = skip1 + skip2;
			} else {
				skipLength = super.skip(bytes);
				position += skipLength;
			}

		} else {
			// 处理跳过的部分已经超出文件
			if (position <= midpoint) {
				// 前半部分
				long skip1 = super.skip(midpoint - position);
				position += skip1;
				// 跳过中间的加密字节
				super.skip(0x01);
				position += 0x01;
				// 跳过剩余部分，直到文件尾的加密字节
				long skip2 = super.skip(endOffset - position);
				position += skip2;
				// 跳过文件最后的加密字节
				super.skip(0x01);
				position += 0x01;
				skipLength = skip1 + skip2;
			} else if (position > midpoint && position <= endOffset) {
				// 跳过到文件尾的加密字节，并跳过该字节
				skipLength = super.skip(endOffset - position);
				super.skip(0x01);
				position += (skipLength + 1);
			} else {
				// 已经越过文件尾的加密字节，直接跳过
				skipLength = super.skip(bytes);
			}
		}
		return skipLength;
	}

}
