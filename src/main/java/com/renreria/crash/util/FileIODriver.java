/*
 * Immutable pair of a file name and the content to write, built step by step with Builder;
 * FileIOUtils resolves the name under the app's files directory. Builder fields that are never set
 * stay null, and the builder can be reused, with each build taking a snapshot of its current
 * values.
 */
package com.renreria.crash.util;

/**
 * 应用 files 目录下的一个文件及要写入的内容
 */
public class FileIODriver {

    private final String fileName;
    private final String fileContent;

    private FileIODriver(Builder builder) {
        fileName = builder.fileName;
        fileContent = builder.fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public static class Builder {
        private String fileName;
        private String fileContent;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileContent(String fileContent) {
            this.fileContent = fileContent;
            return this;
        }

        public FileIODriver build() {
            return new FileIODriver(this);
        }
    }
}
